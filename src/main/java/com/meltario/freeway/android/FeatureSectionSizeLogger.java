/*
 * Logs the height and width of a view when run, but only once both are positive, so a run before
 * layout logs nothing.
 */
package com.meltario.freeway.android;

import android.view.View;

import app.core.util.Logger;

final class FeatureSectionSizeLogger implements Runnable {
    final View view;

    FeatureSectionSizeLogger(View view) {
        this.view = view;
    }

    public void run() {
        int height = view.getHeight();
        int width = view.getWidth();

        if (height > 0 && width > 0)
            Logger.info(AppUtils.TAG, "Height Of Feature Section " + height + " Width Of Feature Section :" + width);
    }
}
