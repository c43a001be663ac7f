/*
 * Builds and shows a long, vertically centred toast from the sponsored_data_toast layout. The
 * toast holds the given message and, when requested, the white logo drawable. Without the logo the
 * whole title block is hidden.
 */
package com.meltario.freeway.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.R;

/**
 * Shows a long custom toast with a message and an optional logo.
 */
public class SponsoredToast {
    /**
     * Supplies the inflater, the resources and the Toast. Each show call inflates a fresh view.
     */
    Context context;

    public SponsoredToast(Context context) {
        this.context = context;
    }

    public void show(String message, boolean showLogo) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout attributes are not applied.
        View toast = inflater.inflate(R.layout.sponsored_data_toast, null, false);

        TextView messageHolder = (TextView) toast.findViewById(R.id.overpass_toast_message);
        RelativeLayout titleHolder = (RelativeLayout) toast.findViewById(R.id.title);
        ImageView logo = (ImageView) toast.findViewById(R.id.toast_logo);

        if (showLogo) {
            logo.setImageDrawable(context.getResources().getDrawable(R.drawable.shape_freeway_white_logo));
        } else {
            // GONE rather than INVISIBLE, so the hidden title takes no space.
            titleHolder.setVisibility(View.GONE);
        }
        messageHolder.setVisibility(View.VISIBLE);
        messageHolder.setText(message);

        Toast customToast = new Toast(context);
        customToast.setDuration(Toast.LENGTH_LONG);
        customToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        customToast.setView(toast);
        customToast.show();
    }
}
