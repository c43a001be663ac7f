/*
 * Shows or hides the weather widget's two scroll arrows after each scroll, based on whether the
 * horizontal list can still move each way.
 */
package com.meltario.freeway.android.featureSectionUi;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class ArrowVisibilityScrollListener extends RecyclerView.OnScrollListener {
    final WeatherWidget widget;

    ArrowVisibilityScrollListener(WeatherWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Direction -1 asks about the start side; INVISIBLE rather than GONE keeps the arrow's
        // space, so the layout does not shift.
        widget.leftArrow.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
        widget.rightArrow.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
