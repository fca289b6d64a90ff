/*
 * Turns a finger lifted over the left or right compound drawable into a DrawableListener call and
 * leaves every other touch to EditText. Until setDrawableListener has been given a listener, all
 * touches pass straight through.
 */
package cn.sylato.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that reports a tap on its left or right compound drawable (e.g. the eye icon that
 * shows or hides a password).
 */
public class EditTextDrawable extends EditText {

    public interface DrawableListener {
        void onLeft();

        void onRight();
    }

    private DrawableListener drawableListener;

    public EditTextDrawable(Context context) {
        super(context);
    }

    public EditTextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableListener(DrawableListener drawableListener) {
        this.drawableListener = drawableListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up event is tested, so down and move events still reach EditText. When a
        // drawable is hit, returning true stops that up from also being handled as an ordinary
        // tap.
        if (drawableListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            Drawable left = getCompoundDrawables()[0];
            Drawable right = getCompoundDrawables()[2];
            // The right side is checked first, so where the two zones overlap on a narrow view the
            // right one wins. For example, a width of 300, right padding of 10 and a drawable 40
            // wide make the zone x from 250 up.
            if (right != null && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                drawableListener.onRight();
                return true;
            }
            if (left != null && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                drawableListener.onLeft();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
