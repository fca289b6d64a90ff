/*
 * Creates a hidden spinner and attaches it to the given root view straight away. It picks layout
 * params from the root's type, so the spinner sits in the centre wherever that type allows it.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A spinner laid over the centre of a screen's root view, hidden at first.
 */
public class MyProgressBar {
    private ProgressBar progressBar;

    public MyProgressBar(Context context, ViewGroup rootView) {
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        // RelativeLayout and FrameLayout get centring params. Any other ViewGroup gets its default
        // params, so the spinner goes wherever that layout puts a new last child. A null root
        // leaves the spinner unattached.
        if (rootView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootView.addView(progressBar, lp);
        } else if (rootView instanceof FrameLayout) {
            rootView.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else if (rootView != null) {
            rootView.addView(progressBar);
        }
    }
}
