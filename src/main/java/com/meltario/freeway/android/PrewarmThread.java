package com.meltario.freeway.android;

import app.context.AppContext;

import lib.support.warmup.Warmer;

final class PrewarmThread extends Thread {

    @Override
    public void run() {
        Warmer.get(AppContext.getContext()).warmUp();
    }
}
