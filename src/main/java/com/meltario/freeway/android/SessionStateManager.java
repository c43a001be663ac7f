/*
 * Tracks whether the user session is started or stopped and pushes each change to the session
 * settings and then to the server. setSessionState records the new state and applies it through
 * Session.applySettings. On success it posts the state via sendSessionState; on failure it
 * restores the earlier state.
 */
package com.meltario.freeway.android;

import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SessionStateManager {

    static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, SessionStateManager.class.getSimpleName());

    private SessionState sessionState;
    private PreferenceHelper configStore;

    public SessionStateManager(PreferenceHelper configStore) {
        this.configStore = configStore;
    }

    /**
     * True when no state has been recorded yet or the recorded state differs from the requested
     * one.
     */
    public boolean isDifferentState(boolean isSessionStarting) {
        SessionState toState = (isSessionStarting ? SessionState.START: SessionState.STOP);
        return sessionState == null || this.sessionState != toState;
    }

    /**
     * Synchronized so concurrent callers see a consistent state. A first-ever STOP only records
     * STOP and returns NONE without applying settings or calling the server; a first START, or any
     * change after a state exists, does both.
     */
    public synchronized ErrorCode setSessionState(boolean isSessioning, boolean callServer) {
        ErrorCode errorCode = ErrorCode.NONE;

        SessionState toState = (isSessioning ? SessionState.START : SessionState.STOP);
        SessionState fromState = sessionState;

        Logger.info(TAG, "setSessionState call. previousState: " + fromState + " , current setState: " + toState);

        if (fromState != toState) {
            // The state is recorded before settings are applied. If applying fails, the previous
            // state is restored so a repeat call with the same value applies them again.
            sessionState = toState;

            if (fromState != null || toState == SessionState.START) {
                Logger.info(TAG, "setSessionState call with state: " + toState);
                List<BasicNameValuePair> nvp = new ArrayList<BasicNameValuePair>();

                nvp.add(new BasicNameValuePair("UserSessionState", String.valueOf(isSessioning)));

                errorCode = Session.applySettings(nvp);

                if (errorCode == ErrorCode.NONE) {
                    sendSessionState(toState, callServer);
                } else {
                    sessionState = fromState;
                }
            }
        }

        return errorCode;
    }

    /**
     * Posts the state name to the server through a callback that carries callServer; an
     * interruption re-sets the thread's interrupt flag.
     */
    private void sendSessionState(SessionState state, boolean callServer) {
        SessionStateCallback callback = null;

        try {
            callback = new SessionStateCallback(this, null, null, null, true, callServer);
            WebApiClient.postSetSessionState(callback, state.name(), new WebApiClient.RequestConfig(configStore, true, false), true);
        } catch (InterruptedException iEx) {
            iEx.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    enum SessionState {START, STOP}
}
