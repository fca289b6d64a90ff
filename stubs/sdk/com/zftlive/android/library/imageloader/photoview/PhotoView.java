/*
 * Stand-in for the zftlive library's PhotoView (not served): an ImageView that shows the whole
 * picture and zooms it two times on a double tap. Only the members the app calls.
 */
package com.zftlive.android.library.imageloader.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final GestureDetector detector;
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scale = scale > 1f ? 1f : 2f;
                if (scale == 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    Matrix m = new Matrix(getImageMatrix());
                    m.postScale(scale, scale, e.getX(), e.getY());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(m);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
