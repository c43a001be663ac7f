/*
 * Lists the sources an attribution event can come from.
 */
package com.meltario.freeway.android.common;

public enum AttributionSource {
    BRANCH_IO,
    RUNNING_COUNTER;

}
