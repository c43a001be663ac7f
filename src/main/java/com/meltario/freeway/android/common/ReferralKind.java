/*
 * Enumerates the two referral kinds, REFERAL and COUNTER.
 */
package com.meltario.freeway.android.common;

public enum ReferralKind {
    REFERAL,
    COUNTER;
}
