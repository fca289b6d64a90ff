// Stand-in for the bottom dialog library that FaceAddActivity calls (not served; the served rey
// material has only BottomSheetDialog): a dialog at the window's bottom holding the given view,
// its content sliding in and out with the given interpolators.
package com.rey.material.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Wraps a title-less Dialog set up through chained setters: show places the content in a
 * transparent, full-width window at the bottom, padded left and right, and slides it up over 300
 * ms; dismiss does nothing unless the dialog is showing.
 */
public class BottomDialog {
    private static final int DURATION_MS = 300;

    private final Dialog dialog;
    private View content;
    private int leftPadding;
    private int rightPadding;
    private Interpolator enterInterpolator;
    private Interpolator exitInterpolator;

    public BottomDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BottomDialog setContent(View view) {
        content = view;
        return this;
    }

    public BottomDialog setLeftPadding(int padding) {
        leftPadding = padding;
        return this;
    }

    public BottomDialog setRightPadding(int padding) {
        rightPadding = padding;
        return this;
    }

    public BottomDialog setEnterInterpolator(Interpolator interpolator) {
        enterInterpolator = interpolator;
        return this;
    }

    public BottomDialog setExitInterpolator(Interpolator interpolator) {
        exitInterpolator = interpolator;
        return this;
    }

    public BottomDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(leftPadding, 0, rightPadding, 0);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        if (content != null) {
            content.startAnimation(slide(1f, 0f, enterInterpolator));
        }
    }

    public void dismiss() {
        if (!dialog.isShowing()) {
            return;
        }
        if (content != null) {
            content.startAnimation(slide(0f, 1f, exitInterpolator));
        }
        dialog.dismiss();
    }

    private static TranslateAnimation slide(float fromY, float toY, Interpolator interpolator) {
        TranslateAnimation a = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, fromY,
                TranslateAnimation.RELATIVE_TO_SELF, toY);
        a.setDuration(DURATION_MS);
        if (interpolator != null) {
            a.setInterpolator(interpolator);
        }
        return a;
    }
}
