/*
 * Receives stage changes from a multi-step process; the nested enum lists its four stages.
 */
package com.meltario.freeway.android.common;

public interface ProgressListener {
    void onStageChanged(ProgressStage progressStage);

    public enum ProgressStage {
        VALIDATING_CODE, INITIALIZING, FINALIZING_CONFIGURATION, CHECKING_FOR_OFFERS
    }
}
