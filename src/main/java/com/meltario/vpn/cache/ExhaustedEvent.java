package com.meltario.vpn.cache;

/**
 * Passed to UsageListener.onDataExhausted. LimitType names what an offer is limited by.
 */
public class ExhaustedEvent {

    public enum LimitType {
        DATA, TIME
    }
}
