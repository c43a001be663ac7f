/*
 * Two-valued marker for whether something is sponsored or not.
 */
package com.meltario.freeway.android.common;

public enum SponsorshipType {
    SPONSORED, NON_SPONSORED;
}
