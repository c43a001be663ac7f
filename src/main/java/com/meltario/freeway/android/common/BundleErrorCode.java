/*
 * Maps each bundle failure reason to a fixed numeric code, 100 through 103, returned by getCode().
 */
package com.meltario.freeway.android.common;

public enum BundleErrorCode {
    BUNDLE_NOT_FOUND(100),
    EXPIRED_BUNDLE(101),
    CANCELLED_BUNDLE(102),
    SWITCHED_BUNDLE(103);
    private int code;

    BundleErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
