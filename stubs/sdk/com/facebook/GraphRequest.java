// Stand-in for the Facebook SDK's Graph API request (a(...) = the "/me" request, c() = send it
// asynchronously). It records what it is given; no Graph server can be reached here, so sending
// answers each callback, on the main thread, with a response that carries the error and no data.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.H.b_2;
import com.facebook.H.c_2;

public class GraphRequest {
    final AccessToken accessToken;
    final String graphPath;
    final HttpMethod httpMethod;
    Bundle parameters;
    private final b_2 callback;
    private c_2 objectCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, b_2 callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest a(AccessToken accessToken, c_2 callback) {
        GraphRequest request = new GraphRequest(accessToken, "me", null, HttpMethod.GET, null);
        request.objectCallback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void c() {
        final L response = new L(new FacebookException(
                "Graph request " + httpMethod + " " + graphPath + " failed: the Graph server cannot be reached"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(response);
                }
                if (objectCallback != null) {
                    objectCallback.a(null, response);
                }
            }
        });
    }
}
