/*
 * Touch handler that decides, during each gesture, whether the touched view's parent may intercept
 * the scroll, using the fragment's vpnListRecyclerView and layoutManager. It records the Y
 * position on touch down and on each move in the fragment's touchDownY and touchMoveY. While the
 * list can still scroll in the finger's direction, it blocks the parent from intercepting. It
 * allows interception again once the list is at that end, or when the finger lifts.
 */
package com.meltario.freeway.android.ui.settings;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {

        final BaseSettingsFragment fragment;

        ScrollTouchListener(BaseSettingsFragment fragment) {
            this.fragment =  fragment;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    fragment.touchDownY = motionEvent.getY();
                    // On touch down, the parent is blocked only when the list has children and its
                    // first child's top is not 0, meaning the list is scrolled away from its
                    // start.
                    if (fragment.vpnListRecyclerView.getChildCount() != 0 && fragment.vpnListRecyclerView.getChildAt(0).getTop() != 0) {
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A positive difference from touchDownY means the finger moved up.
                    fragment.touchMoveY = motionEvent.getY();
                    if (fragment.touchDownY - fragment.touchMoveY > 0) {
                        // Finger moving up: the parent may intercept only when the last adapter
                        // item is the last visible one and the last child's bottom fits within the
                        // list height, or there are no children. Example: 20 items, last visible
                        // position 19 and last child bottom 800 in an 800-high list lets the
                        // parent scroll. A bottom of 820 keeps the gesture in the list.
                        if (!(fragment.layoutManager.findLastVisibleItemPosition() == fragment.vpnListRecyclerView.getAdapter().getItemCount() - 1 && (fragment.vpnListRecyclerView.getChildCount() == 0 || fragment.vpnListRecyclerView.getChildAt(fragment.vpnListRecyclerView.getChildCount() - 1).getBottom() <= fragment.vpnListRecyclerView.getHeight()))) {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        // Finger moving down or not at all: the parent may intercept only when
                        // item 0 is completely visible, meaning the list is at its top.
                        if (!(fragment.layoutManager.findFirstCompletelyVisibleItemPosition() == 0)) {
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                        } else {
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger always lets the parent intercept again for the next
                    // gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Every event is passed to the view itself, and true is returned for every action.
            // Because the down event is consumed, the rest of the gesture keeps arriving here.
            view.onTouchEvent(motionEvent);
            return true;
        }

}
