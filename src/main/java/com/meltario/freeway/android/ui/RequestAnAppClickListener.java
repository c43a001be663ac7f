/*
 * Handles the request-an-app screen's two buttons: back finishes the activity, and send checks
 * that an app name was typed before calling sendRequest.
 */
package com.meltario.freeway.android.ui;

import android.text.TextUtils;
import android.view.View;

import app.resources.ResourceIds;
import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.analytics.ErrorReporter;

class RequestAnAppClickListener implements View.OnClickListener {

	final RequestAnAppActivity activity;

	RequestAnAppClickListener(RequestAnAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.back_image) {
			activity.finish();
		} else if (viewId == R.id.btn_send_app_request) {
			// An empty name shows an error dialog and reports the empty-name cause to
			// ErrorReporter instead of sending. The check is only for zero length, so a name of
			// spaces passes.
			if(TextUtils.isEmpty(activity.appNameEdit.getEditableText().toString())) {
				activity.dialogManager.showOkDialog(activity.getResources().getString(ResourceIds.dialog_heading_error),
						activity.getResources().getString(ResourceIds.enter_app_name), 522);
				ErrorReporter.getInstance().reportError(ResourceIds.enter_app_name, ResourceIds.error_cause_empty_app_name_in_request_an_app,
						new Object[0]);

			} else {
				activity.sendRequest();
			}
		}
		
	}
}
