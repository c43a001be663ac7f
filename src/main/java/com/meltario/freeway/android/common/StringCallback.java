/*
 * Single-method callback that receives one string response.
 */
package com.meltario.freeway.android.common;

public interface StringCallback {
    void onResult(String response);
}
