/*
 * Handles a tap on a tooltip icon: it reads the position stored in the icon's tag and passes it,
 * with the adapter's campaign, to the adapter's listener when one is set.
 */
package com.meltario.freeway.android.adapter;

import android.view.View;

import app.resources.R;

class ImageButtonClickListener implements View.OnClickListener {

    final TooltipAdapter adapter;

    ImageButtonClickListener(TooltipAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int mPosition = Integer.parseInt(v.getTag(R.id.image_button_icon).toString());
        if (adapter.listener != null) {
            adapter.listener.onIconClick(mPosition, adapter.offerGroup);
        }
    }
}
