/*
 * Stand-in for happy-bubble's BubbleDialog (com.xujiaji:happy-bubble, not served): a dialog
 * that shows its content next to the view that was clicked, on the side given by setPosition.
 * Only the members the app calls.
 */
package com.xujiaji.happybubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Places the window beside the clicked view on the first given side only and shows the bare
 * content; the library's dialog wraps the content in an arrowed bubble and tries the given sides
 * in turn until one fits.
 */
public class BubbleDialog extends Dialog {
    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private View contentView;
    private View clickedView;
    private Position[] positions = {Position.BOTTOM};
    private boolean calBar;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BubbleDialog addContentView(View view) {
        contentView = view;
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        clickedView = view;
        return this;
    }

    public BubbleDialog setTransParentBackground() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public BubbleDialog setPosition(Position... positions) {
        this.positions = positions;
        return this;
    }

    // whether the status bar height is left out of the clicked view's position
    public BubbleDialog calBar(boolean calBar) {
        this.calBar = calBar;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        if (clickedView == null) {
            return;
        }
        int[] loc = new int[2];
        clickedView.getLocationOnScreen(loc);
        if (calBar) {
            int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            loc[1] -= id > 0 ? getContext().getResources().getDimensionPixelSize(id) : 0;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP | Gravity.START;
        Position p = positions.length > 0 ? positions[0] : Position.BOTTOM;
        switch (p) {
            case TOP:
                lp.x = loc[0];
                lp.y = loc[1] - contentView.getMeasuredHeight();
                break;
            case LEFT:
                lp.x = loc[0] - contentView.getMeasuredWidth();
                lp.y = loc[1];
                break;
            case RIGHT:
                lp.x = loc[0] + clickedView.getWidth();
                lp.y = loc[1];
                break;
            default:
                lp.x = loc[0];
                lp.y = loc[1] + clickedView.getHeight();
                break;
        }
        getWindow().setAttributes(lp);
    }
}
