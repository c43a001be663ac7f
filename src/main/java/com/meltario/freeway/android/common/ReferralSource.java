/*
 * Enumerates referral sources; the lowercase constant names make name() return the raw
 * identifiers.
 */
package com.meltario.freeway.android.common;

public enum ReferralSource{
    sharing,
    freeway_referral;

}
