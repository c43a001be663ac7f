/*
 * Enumerates URI scheme names; because the constants are lowercase, name() returns the scheme
 * text.
 */
package com.meltario.freeway.android.common;

public enum IntentScheme {
    mailto,
    tel,
    sms,
    smsto,
    geo,
    maps,
    intent,
    mms;
}
