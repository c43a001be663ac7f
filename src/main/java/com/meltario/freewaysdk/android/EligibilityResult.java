package com.meltario.freewaysdk.android;

/**
 * Outcome of one eligibility check, handed from a processor to its verifier.
 */
public class EligibilityResult {
    boolean valid;
    ErrorCode errorCode;
    boolean useCustomEndPoint;
    EligibilityVerifier.EligibilityState state;
    /** Eligible without the normal checks (Verizon status 710); the primary listener is skipped. */
    boolean forced;
    /** Asks the eligibility manager to push the Verizon proxy data at once. */
    boolean updateVerizon;

    @Override
    public String toString() {
        return "EligibilityResult{state=" + state + ", errorCode=" + errorCode + ", valid=" + valid
                + ", forced=" + forced + ", useCustomEndPoint=" + useCustomEndPoint
                + ", updateVerizon=" + updateVerizon + "}";
    }
}
