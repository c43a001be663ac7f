package com.meltario.freeway.android;

/**
 * Named percent values used as notification thresholds
 */
public enum PercentThreshold {

    HUNDRED_PERCENT(100),
    NINETY_PERCENT(90),
    FIFTY_PERCENT(50),
    /**
     * USER_DEFINED carries 0 as its percent.
     */
    USER_DEFINED(0);

    int percent;

    PercentThreshold(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

}
