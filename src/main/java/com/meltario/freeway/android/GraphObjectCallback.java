/*
 * Callback that logs the received JSON object and the text of graphResponse.b(), each replaced by
 * N/A when null, then hands the JSON object to the owning FacebookLogin's listener.
 */
package com.meltario.freeway.android;

import app.core.util.Logger;

import org.json.JSONObject;

class GraphObjectCallback implements com.facebook.H.c_2 {
    final FacebookLogin owner;

    GraphObjectCallback(FacebookLogin owner) {
        this.owner = owner;
    }

    @Override
    public void a(JSONObject graphObjectList, com.facebook.L graphResponse) {
        Logger.info(FacebookLogin.TAG,
                ""
                        + (graphObjectList != null ? graphObjectList.toString() : "N/A") + "  " + "::::: \n\n "
                        + (graphResponse != null && graphResponse.b() != null ? graphResponse.b().toString() : "N/A"));
        // The listener is optional, and a null JSON object is still passed on to it.
        if (owner.listener != null) {
            owner.listener.onSuccess(graphObjectList);
        }
    }
}
