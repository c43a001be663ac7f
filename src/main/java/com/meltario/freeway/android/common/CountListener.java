/*
 * Callback interface that receives progress updates as a single int named percent.
 */
package com.meltario.freeway.android.common;

public interface CountListener {
    void onProgress(int percent);
}
