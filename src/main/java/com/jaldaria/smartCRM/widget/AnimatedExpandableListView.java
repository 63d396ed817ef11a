/*
 * Adds expand and collapse calls that first start a fade of the whole list from 40% to full
 * opacity over 200 ms, then change the group and return what ExpandableListView's own call
 * returns.
 */
package com.jaldaria.smartCRM.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups open and close with a short fade of the list.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 200;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        fade();
        return expandGroup(groupPosition);
    }

    public boolean collapseGroupWithAnimation(int groupPosition) {
        fade();
        return collapseGroup(groupPosition);
    }

    /**
     * The fade starts even when the group is already in the asked state and nothing changes.
     */
    private void fade() {
        AlphaAnimation animation = new AlphaAnimation(0.4f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        startAnimation(animation);
    }
}
