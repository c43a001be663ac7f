/*
 * Touch handler that swallows move gestures on its view: it returns true only for ACTION_MOVE
 * (value 2), so down, up and other actions are left to the view.
 */
package com.meltario.freeway.android.ui;

import android.view.MotionEvent;
import android.view.View;

class MoveTouchListener implements View.OnTouchListener {
    final OffersAndRewardDetailActivity activity;

    MoveTouchListener(OffersAndRewardDetailActivity offersAndRewardDetailActivity) {
        this.activity = offersAndRewardDetailActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes move events so the view does not scroll.
        return motionEvent.getAction() == 2;
    }
}
