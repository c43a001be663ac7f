package com.meltario.freeway.android;

import android.app.Activity;
import android.os.Handler;

import app.core.util.Logger;
import net.jalvovia.client.ResponseHandler;
import net.jalvovia.client.parse.ParseResult;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;

import org.json.JSONObject;

/**
 * Handles the getTopupDenominations answer: TopupManager parses its operators and denominations,
 * and the refresh time and the locale it was made in are recorded. The listener hears the outcome.
 */
class ConfigResponseHandler extends ApiRequestCallback<JSONObject> {
	final DenominationManager owner;

	ConfigResponseHandler(DenominationManager owner, Handler handler, DialogHelper dialogManager,
			Activity activity, boolean suppressErrors) {
		super(handler, dialogManager, activity, suppressErrors);
		this.owner = owner;
	}

	@Override
	protected void onSuccess(int statusCode, ParseResult<JSONObject> parseResult) {
		super.onSuccess(statusCode, parseResult);
		reportApiErrorDefault(parseResult, statusCode, null);
		JSONObject data = parseResult == null ? null : parseResult.data;
		if (data == null) {
			owner.notifyRefresh(false);
			return;
		}
		owner.operatorRegistry.load(data);
		owner.markDenominationsRefreshed();
		owner.activeLocale = owner.preferences.getStringValue(PrefKey.CURRENT_ACTIVE_LOCALE, true);
		owner.notifyRefresh(true);
	}

	@Override
	protected boolean onFailure(int statusCode, ResponseHandler.FailureReason failureReason,
			ParseResult<JSONObject> parseResult) {
		reportApiErrorDefault(parseResult, statusCode, null);
		if (parseResult != null && parseResult.data != null && parseResult.data.optJSONObject("error") != null) {
			owner.postMessage(parseResult.data.optJSONObject("error").optString("message"));
		}
		owner.notifyRefresh(false);
		return super.onFailure(statusCode, failureReason, parseResult);
	}

	@Override
	protected boolean onError(int statusCode, Exception error) {
		reportApiErrorDefault(null, statusCode, error);
		Logger.logException(error);
		owner.notifyRefresh(false);
		return super.onError(statusCode, error);
	}
}
