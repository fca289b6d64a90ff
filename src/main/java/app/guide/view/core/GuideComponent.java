package app.guide.view.core;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * One step of a guide: the view it points at and the tip shown beside it.
 */
public class GuideComponent {
    View targetView;
    View tipView;
    int shape;
    boolean autoDismiss;
    int gravity;
    int[] margins = new int[4];
    int[] padding = new int[4];
    int anchorOffset;

    public static class GuideComponentBuilder {
        private GuideComponent component = new GuideComponent();

        public GuideComponentBuilder setTargetView(View view) {
            component.targetView = view;
            return this;
        }

        /**
         * 0 draws a rectangle around the target, 1 a rounded one.
         */
        public GuideComponentBuilder setShape(int shape) {
            component.shape = shape;
            return this;
        }

        /**
         * The tip layout and its text view, which gets the text.
         */
        public GuideComponentBuilder setTips(View tipView, View textView, String text) {
            component.tipView = tipView;
            if (textView instanceof TextView) {
                ((TextView) textView).setText(text);
            }
            return this;
        }

        /**
         * A touch on the tip ends this step.
         */
        public GuideComponentBuilder setAutoDismiss(boolean autoDismiss) {
            component.autoDismiss = autoDismiss;
            return this;
        }

        public GuideComponentBuilder setTipMargins(int left, int top, int right, int bottom) {
            component.margins = new int[]{left, top, right, bottom};
            return this;
        }

        /**
         * Space between the target and the highlight around it.
         */
        public GuideComponentBuilder setPadding(int left, int top, int right, int bottom) {
            component.padding = new int[]{left, top, right, bottom};
            return this;
        }

        /**
         * The same space on every side, given in dp.
         */
        public GuideComponentBuilder setHighlightPadding(Context context, int dp) {
            int px = (int) (dp * context.getResources().getDisplayMetrics().density);
            component.padding = new int[]{px, px, px, px};
            return this;
        }

        /**
         * Moves the tip offset pixels to the side (the view is the one it is measured along).
         */
        public GuideComponentBuilder setAnchorOffset(int offset, View view) {
            component.anchorOffset = offset;
            return this;
        }

        /**
         * Where the tip sits: 4 below the target, 1 beside it, any other value above it.
         */
        public GuideComponentBuilder setGravity(int gravity) {
            component.gravity = gravity;
            return this;
        }

        public GuideComponent build() {
            return component;
        }
    }
}
