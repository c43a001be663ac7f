package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import com.meltario.freeway.android.branch.RegistrationResponseHandler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

import org.json.JSONObject;

/**
 * Answer to SessionManager2's device authenticate: a body with "userId" registers the user and
 * tells the init listener it is done; anything else tells it that init failed.
 */
class JsonResponseHandler2 extends ApiRequestCallback<JSONObject> {

    final SessionManager2 owner;

    JsonResponseHandler2(SessionManager2 owner, final Handler handler, final DialogHelper dialogHelper, final Activity activity, final boolean show) {
        super(handler, dialogHelper, activity, show);
        this.owner = owner;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> result) {
        super.onSuccess(statusCode, result);
        reportApiErrorDefault(result, statusCode, null);
        SessionManager2.InitListener listener = owner.listener;
        if (result != null && result.data != null && result.data.has("userId")) {
            new RegistrationResponseHandler().handleRegistrationResponse(result.data);
            if (listener != null) {
                listener.onInitialized();
            }
        } else if (listener != null) {
            listener.onInitFailed();
        }
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> result) {
        reportApiErrorDefault(result, statusCode, null);
        if (owner.listener != null) {
            owner.listener.onInitFailed();
        }
        return super.onFailure(statusCode, reason, result);
    }

    @Override
    protected boolean onError(int statusCode, Exception error) {
        reportApiErrorDefault(null, statusCode, error);
        if (owner.listener != null) {
            owner.listener.onInitFailed();
        }
        return super.onError(statusCode, error);
    }
}
