/*
 * Adds a fixed left gap, in pixels, to every item of a RecyclerView and leaves the other sides
 * untouched.
 */
package com.meltario.freeway.android.featureSectionUi;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    /**
     * Left offset in pixels; WeatherWidget passes 36 dp after converting it with AppUtils.dpToPx.
     */
    private int spacing;

    public SpacingItemDecoration(int spacing)
    {
       this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing;
        if(parent.getChildAdapterPosition(view) == 0)
            outRect.left = spacing;
    }
}
