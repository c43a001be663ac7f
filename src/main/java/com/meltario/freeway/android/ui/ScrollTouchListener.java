/*
 * Touch handler for the detail screen's offer list that decides, event by event, whether the
 * parent may take over the gesture, storing the down and move Y positions on the activity.
 */
package com.meltario.freeway.android.ui;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
    final OffersAndRewardDetailActivity activity;

    ScrollTouchListener(OffersAndRewardDetailActivity offersAndRewardDetailActivity) {
        this.activity = offersAndRewardDetailActivity;
    }

    // Lets the parent intercept the gesture only once the list has reached its top or bottom edge.
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw action codes are used: 0 is ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE; any other
        // action changes nothing here.
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action != 1) {
                if (action == 2) {
                    this.activity.touchMoveY = motionEvent.getY();
                    // A non-positive difference means the finger moved down since the press; for
                    // example, down at 300 and move at 350 gives -50. The parent may then
                    // intercept only if the list is empty or its first child sits at top 0.
                    if (this.activity.touchDownY - this.activity.touchMoveY <= 0.0f) {
                        if (this.activity.offerList.getChildCount() == 0 || this.activity.offerList.getChildAt(0).getTop() == 0) {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (this.activity.offerList.getLastVisiblePosition() != this.activity.offerList.getAdapter().getCount() - 1
                            || (this.activity.offerList.getChildCount() != 0
                            && this.activity.offerList.getChildAt(this.activity.offerList.getChildCount() - 1).getBottom() > this.activity.offerList.getHeight())) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
            } else {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else {
            this.activity.touchDownY = motionEvent.getY();
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // The event is always handed to the view itself and then reported as consumed.
        view.onTouchEvent(motionEvent);
        return true;
    }
}
