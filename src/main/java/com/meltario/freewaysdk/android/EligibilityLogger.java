package com.meltario.freewaysdk.android;

/**
 * Receives the operator that an eligibility check identified.
 */
public interface EligibilityLogger {
    void notifyOperator(EligibilityManager.OPERATOR operator);
}
