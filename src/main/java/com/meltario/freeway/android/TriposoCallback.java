/*
 * Handles the reply to a highlights fetch started by TriposoManager. A non-null JSON body is fed
 * to the manager's parser and the manager is marked loaded. Success, failure and error all clear
 * the manager's fetching flag, so a later fetchHighlights call can send a new request.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;
import app.core.util.Logger;

import org.json.JSONObject;

class TriposoCallback extends ApiRequestCallback<JSONObject> {

  final TriposoManager owner;

  TriposoCallback(TriposoManager owner, Handler handler, DialogHelper dialogHelper, Activity activity, boolean isSilent) {
    super(handler, dialogHelper, activity, isSilent);
    this.owner = owner;
  }

  @Override
  protected void onSuccess(int statusCode, ParseResult<JSONObject> response) {
    super.onSuccess(statusCode, response);
    // response.data is read only when response is non-null, because the || short-circuits for a
    // null response.
    boolean isNull = (response == null);
    Logger.info("TriposoHandler", new StringBuilder("Triposo api onSuccess.")
      .append(" Is response null => ").append(isNull)
      .append(" Is response json null =>  ").append(isNull || (response.data == null))
      .toString());

    // When the body is missing, loaded keeps its value and the parser is untouched, so an empty
    // success still ends the fetch without new results.
    if (response != null && response.data != null) {
      owner.loaded = true;
      owner.highlightsStore.parse(response.data);
    }
    owner.fetching = false;
  }

  @Override
  protected boolean onFailure(int statusCode, ResponseHandler.FailureReason failureReason,
                              ParseResult<JSONObject> nativeResponse) {
    Logger.info("TriposoHandler", "onFail=> " + (nativeResponse != null ? nativeResponse.data : null));
    owner.fetching = false;
    // Both failure paths return true after clearing fetching; what that value means is decided by
    // the base class.
    return true;
  }

  @Override
  protected boolean onError(int statusCode, Exception error) {
    Logger.info("TriposoHandler", "onError=> " + error);
    owner.fetching = false;
    return true;
  }
}
