/*
 * Callback for one stats upload that reports each outcome to NonSponsoredStats.onUploadResult with
 * its sequence number and then sets uploadAllowed so uploads can resume. On failure or error it
 * also calls mergeBackup for its content key before the base class handles the result. On success
 * the base class runs first.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import app.core.util.Logger;
import net.jalvovia.client.parse.ParseResult;
import net.jalvovia.client.ResponseHandler;

import org.json.JSONObject;

class UsageResponseHandler extends ApiRequestCallback<JSONObject> {
    final NonSponsoredStats owner;
    final int sequence;
    final String contentKey;

    UsageResponseHandler(NonSponsoredStats owner, Handler handler, DialogHelper dialogHelper,
                                         Activity activity, boolean isPermissible, int sequence, String contentKey) {
        super(handler, dialogHelper, activity, isPermissible);
        this.owner = owner;
        this.sequence = sequence;
        this.contentKey = contentKey;
    }

    @Override
    protected void onSuccess(int statusCode, ParseResult<JSONObject> parseResult) {
        super.onSuccess(statusCode, parseResult);
        owner.onUploadResult(this, parseResult, statusCode, null,sequence);
        owner.uploadAllowed = true;
        Logger.info(NonSponsoredStats.TAG, " onSuccess: statusCode = " + String.valueOf(parseResult.statusCode));
    }

    @Override
    protected boolean onFailure(int statusCode, ResponseHandler.FailureReason reason, ParseResult<JSONObject> parseResult) {
        Logger.info(NonSponsoredStats.TAG, " On Fail");
        owner.mergeBackup(contentKey);
        owner.uploadAllowed = true;
        owner.onUploadResult(this, parseResult, statusCode, null,sequence);
        return super.onFailure(statusCode, reason, parseResult);
    }

    @Override
    protected boolean onError(int statusCode, Exception e) {
        Logger.info(NonSponsoredStats.TAG, " On onError");
        Logger.logException(e);
        owner.onUploadResult(this, null, statusCode, e,sequence);
        owner.mergeBackup(contentKey);
        owner.uploadAllowed = true;
        return super.onError(statusCode, e);
    }
}
