/*
 * Shows a guide in a full-screen translucent dialog: GuideBuilderStep fills one GuideBuilder with
 * steps, and onCreateDialog builds the dimmed layer and draws the first. A click on the layer
 * calls nextStep, which advances only when the current step has autoDismiss set, then redraws
 * through showStep or dismisses after the last. showStep rebuilds the layer from the current
 * step's target position.
 */
package app.guide.view.core;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A dimmed overlay that shows the guide's steps one after the other; a touch moves on to the
 * next step, and the overlay closes after the last.
 */
public class GuideBuilder extends DialogFragment {
    private List<GuideComponent> components = new ArrayList<>();
    private int step;
    private FrameLayout layer;

    /**
     * build returns the wrapped instance itself, so components added after build still join its
     * list.
     */
    public static class GuideBuilderStep {
        private GuideBuilder builder = new GuideBuilder();

        public GuideBuilderStep addComponent(GuideComponent component) {
            builder.components.add(component);
            return this;
        }

        /**
         * false keeps the overlay until every step has been touched.
         */
        public GuideBuilderStep setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public GuideBuilder build() {
            return builder;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        // showStep below needs layer, so the layer is created first.
        layer = new FrameLayout(getActivity());
        layer.setBackgroundColor(0x99000000);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        dialog.setContentView(layer);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        showStep();
        return dialog;
    }

    private void nextStep() {
        // Without autoDismiss on the current step a click does nothing; the index check keeps get
        // inside the list.
        if (step < components.size() && !components.get(step).autoDismiss) {
            return;
        }
        step++;
        if (step >= components.size()) {
            // Past the last step, or at the first click when there are no steps, the dialog
            // closes.
            dismissAllowingStateLoss();
        } else {
            showStep();
        }
    }

    private void showStep() {
        layer.removeAllViews();
        if (step >= components.size()) {
            return;
        }
        GuideComponent c = components.get(step);
        if (c.tipView == null) {
            return;
        }
        // A view has one parent at most, so the tip is detached from any earlier layout before
        // being added here.
        ViewParent parent = c.tipView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(c.tipView);
        }
        // the tip goes beside the target's place on screen
        int[] at = new int[2];
        int width = 0;
        int height = 0;
        // Without a target, position and size stay 0, so the tip is placed by its margins alone.
        if (c.targetView != null) {
            c.targetView.getLocationInWindow(at);
            width = c.targetView.getWidth();
            height = c.targetView.getHeight();
        }
        // a frame around the target, padding away from it, rounded for shape 1
        if (c.targetView != null) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(3, Color.WHITE);
            frame.setCornerRadius(c.shape == 1 ? 16 : 0);
            View highlight = new View(getActivity());
            highlight.setBackground(frame);
            // Example: a target at (100, 200) sized 80x40 with padding 10 on every side gives a
            // 100x60 frame at (90, 190); margins clamp at 0.
            FrameLayout.LayoutParams hp = new FrameLayout.LayoutParams(width + c.padding[0] + c.padding[2],
                    height + c.padding[1] + c.padding[3]);
            hp.leftMargin = Math.max(0, at[0] - c.padding[0]);
            hp.topMargin = Math.max(0, at[1] - c.padding[1]);
            layer.addView(highlight, hp);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Right and bottom margins push the opposite way. Gravity 4 puts the tip below: with that
        // target and zero margins y = 200 + 40 + 10 = 250; gravity 1 moves it left by the left
        // padding, other values up by the top padding.
        int x = at[0] + c.margins[0] - c.margins[2];
        int y = at[1] + c.margins[1] - c.margins[3];
        if (c.gravity == 4) {
            y += height + c.padding[3];
        } else if (c.gravity == 1) {
            x -= c.padding[0];
        } else {
            y -= c.padding[1];
        }
        lp.leftMargin = Math.max(0, x + c.anchorOffset);
        lp.topMargin = Math.max(0, y);
        layer.addView(c.tipView, lp);
    }
}
