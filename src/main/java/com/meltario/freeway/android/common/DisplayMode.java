/*
 * Enumerates three display modes: NAME, LOGO and BOTH.
 */
package com.meltario.freeway.android.common;

public enum DisplayMode {
    NAME,
    LOGO,
    BOTH;
}
