/*
 * Lists referral sources; BRANCH is the only constant and carries no data.
 */
package com.meltario.freeway.android.common;

public enum ReferralType {
    BRANCH;
}
