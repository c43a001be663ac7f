package com.meltario.freeway.android;

/**
 * Listener that can be attached to {@link DenominationManager}.
 */
public interface  ResultListener {
    /**
     * Called with the outcome of an update.
     * @param status the reported outcome
     */
    void onActivationChanged(boolean status);
}
