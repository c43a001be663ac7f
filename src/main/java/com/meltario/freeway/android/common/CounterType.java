/*
 * Lists two counter kinds as plain constants with no fields.
 */
package com.meltario.freeway.android.common;

public enum CounterType {
    TOTAL_BRANCH_REDEEMED_CREDIT, TOTAL_EARNED_BALANCE_FROM_COUNTER;
}
