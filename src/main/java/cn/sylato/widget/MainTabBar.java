package cn.sylato.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.sylato.soliom.R;

/**
 * The main screen's bottom bar: four tabs (tab_1..tab_4), each with a red dot badge.
 */
public class MainTabBar extends LinearLayout {
    private static final int[] BADGES = {R.id.badge_1, R.id.badge_2, R.id.badge_3, R.id.badge_4};

    public MainTabBar(Context context) {
        super(context);
    }

    public MainTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the badge of the tab at index (0 = cameras .. 3 = my).
     */
    public void refreshTab(int index) {
        setBadge(index, View.VISIBLE);
    }

    public void hideBadge(int index) {
        setBadge(index, View.GONE);
    }

    private void setBadge(int index, int visibility) {
        if (index < 0 || index >= BADGES.length) {
            return;
        }
        View badge = findViewById(BADGES[index]);
        if (badge != null) {
            badge.setVisibility(visibility);
        }
    }
}
