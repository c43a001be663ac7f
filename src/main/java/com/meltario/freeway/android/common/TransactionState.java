/*
 * Two transaction states, pending and paused, as plain constants.
 */
package com.meltario.freeway.android.common;

public enum TransactionState {
    PENDING, PAUSE;
}
