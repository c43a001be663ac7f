package com.meltario.freeway.android;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Behaviour of the home screen's collapsing app bar. A downward fling of an offer list expands the
 * bar only once the list has come back to its first row; further down, the list takes the fling.
 */
public class FlingBehavior extends AppBarLayout.Behavior {

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                 float velocityX, float velocityY, boolean consumed) {
        if (velocityY < 0 && target instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) target;
            View firstChild = list.getChildAt(0);
            consumed = firstChild != null && list.getChildAdapterPosition(firstChild) > 0;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
