/*
 * Callback that logs the text of graphResponse.b() under the FacebookLogin tag, or N/A when that
 * value is null.
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

class GraphErrorCallback implements com.facebook.H.b_2 {
    final FacebookLogin owner;

    GraphErrorCallback(FacebookLogin owner) {
        this.owner = owner;
    }

    @Override
    public void a(com.facebook.L graphResponse) {
        Logger.info(FacebookLogin.TAG, graphResponse.b() != null ? graphResponse.b().toString() : "N/A");
    }
}
