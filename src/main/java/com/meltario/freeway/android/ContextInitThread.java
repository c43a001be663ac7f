package com.meltario.freeway.android;

/**
 * Fetches the advertising id off the calling thread.
 */
class ContextInitThread extends Thread{

    final BaseFreewayApplication application;

    ContextInitThread(BaseFreewayApplication app) {
        this.application = app;
    }

    @Override
    public void run() {
        // Runs on this thread so the lookup does not block the thread that starts it. The returned
        // id is not used here.
        AppUtils.getAdvertisingId(application.getApplicationContext());
    }
}
