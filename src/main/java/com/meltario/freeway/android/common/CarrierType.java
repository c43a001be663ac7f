/*
 * Names the two carriers by which CarrierEndpoint constants are grouped.
 */
package com.meltario.freeway.android.common;

public enum CarrierType {
    ATT, VERIZON
}
