/*
 * Enumerates the two deployment environments, staging and production.
 */
package com.meltario.freeway.android.common;

public enum Environment {
    STAGING,
    PRODUCTION;

}
