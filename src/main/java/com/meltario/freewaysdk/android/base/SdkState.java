package com.meltario.freewaysdk.android.base;

import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

/**
 * This is a utility class that decides whether to allow or reject an
 * API call based on the current {@code state} of SDK.
 *
 */
public class SdkState {
    /**
     * The name of class which is used by logger to identify client log notification
     */
    private static final String TAG = LogFormatter.formatMessage(
            LogFormatter.LogModule.SDK_LIB, Utils.decryptHexXor(""));

    /**
     * The signature that identifies this current {@code state} of SDK.
     */
    private static SdkStage state = SdkStage.UNIITIALIZED;

    /**
     * Validates the requested {@code action} against the current {@code state}
     * of SDK. If the request API call is not allowed then returns the
     * {@link ErrorCode#INVALID_STATE}.
     *
     * @param action the API call made by the client
     * @return the error code of requested action or {@code null} if the
     * action is not known.
     */
    public static ErrorCode validateAction(SdkAction action) {
        if (state != null) {
            Logger.info(TAG, "", state.toString());
        }
        ErrorCode errorCode;
        switch (action) {

            case INITIALIZE:
                errorCode = state == SdkStage.UNIITIALIZED ? ErrorCode.NONE : ErrorCode.INVALID_STATE;
                break;
            case START_SPONSORSHIP:
                errorCode = (state == SdkStage.INITIALIZED || state == SdkStage.STOP_SPONSORSHIP) ?
                        ErrorCode.NONE : ErrorCode.INVALID_STATE;
                break;
            case STOP_SPONSORSHIP:
                errorCode = state == SdkStage.START_SPONSORSHIP ?
                        ErrorCode.NONE : ErrorCode.INVALID_STATE;
                break;
            case SET_IP_LIST:
            case REGISTER:
            case UNREGISTER:
            case CLOSE:
            case FORCE_ELIGIBLE:
            case FORCE_ROAMING:
            case SIMULATION:
            case USER_STATE:
                errorCode = (state.ordinal() >= SdkStage.INITIALIZED.ordinal()) ?
                        ErrorCode.NONE : ErrorCode.INVALID_STATE;
                break;
            default:
                errorCode = null;
                break;
        }
        return errorCode;
    }

    /**
     * Returns the boolean indicates the SDK state.
     *
     * @return true if initialized else returns false
     */
    public static boolean isInitialized() {
        return state.ordinal() >= SdkStage.INITIALIZED.ordinal();
    }

    /**
     * Overrides the internal state with a given {@code state}
     *
     * @param state the state to set
     */
    public static void setState(SdkStage state) {
        SdkState.state = state;
    }

    /**
     * Returns current state of SDK
     *
     * @return the current SDK state
     */
    public static SdkStage getState() {
        return state;
    }

    /**
     * Enumeration of SDK stages
     */
    public enum SdkStage {
        UNIITIALIZED,
        INITIALIZING,
        INITIALIZED,
        START_SPONSORSHIP,
        STOP_SPONSORSHIP
    }

    /**
     * Enumeration of API calls made by the client of SDK
     */
    public enum SdkAction {
        INITIALIZE,
        START_SPONSORSHIP,
        STOP_SPONSORSHIP,
        SET_IP_LIST,
        CLOSE,
        FORCE_ELIGIBLE,
        REGISTER,
        UNREGISTER,
        FORCE_ROAMING,
        SIMULATION,
        USER_STATE
    }
}
