package com.meltario.freewaysdk.android;

import android.widget.Toast;

import app.context.AppContext;

/**
 * Shows a short toast with the given message
 * Toast can only be created in the context of the main thread
 */
class ToastRunnable implements Runnable {
    final String message;
    final VerizonEligibilityHandler session;

    ToastRunnable(VerizonEligibilityHandler session, String message) {
        this.session = session;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
