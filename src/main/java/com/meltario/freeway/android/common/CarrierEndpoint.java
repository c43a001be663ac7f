/*
 * Lists each of the two carriers in four variants: sandbox or production, crossed with endpoint or
 * port. Each constant stores its carrier and the two flags for callers to filter on.
 */
package com.meltario.freeway.android.common;

public enum CarrierEndpoint {

    ATT_SANDBOX_ENDPOINT(CarrierType.ATT, true, true),
    ATT_PRODUCION_ENDPOINT(CarrierType.ATT, false, true),
    ATT_SANDBOX_PORT(CarrierType.ATT, true, false),
    ATT_PRODUCTION_PORT(CarrierType.ATT, false, false),
    VERIZON_SANDBOX_ENDPOINT(CarrierType.VERIZON, true, true),
    VERIZON_PRODUCION_ENDPOINT(CarrierType.VERIZON, false, true),
    VERIZON_SANDBOX_PORT(CarrierType.VERIZON, true, false),
    VERIZON_PRODUCTION_PORT(CarrierType.VERIZON, false, false);

    private CarrierType carrier;
    /**
     * True for the sandbox constants and false for the production ones, as passed in each
     * constant's arguments.
     */
    private boolean sandbox;
    /**
     * True for the constants named as endpoints and false for the port constants.
     */
    private boolean endpoint;

    CarrierEndpoint(CarrierType carrier, boolean sandbox, boolean endpoint) {
        this.carrier = carrier;
        this.sandbox = sandbox;
        this.endpoint = endpoint;
    }

    public CarrierType getCarrier() {
        return carrier;
    }

    public boolean isEndpoint() {
        return endpoint;
    }

    public boolean isSandbox() {
        return sandbox;
    }
}
