package com.meltario.freeway.android;

import app.core.util.Logger;

import c.a.b.g;

import org.json.JSONObject;

/**
 * Handles the result of setting the Branch identity for an account: Branch counts as available
 * when the call ends without an error.
 */
class JsonResultCallback implements c.a.b.e_2.e {
	final BranchCreditManager owner;
	final BranchCreditManager.AvailabilityListener listener;

	JsonResultCallback(BranchCreditManager owner, BranchCreditManager.AvailabilityListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void a(JSONObject referringParams, g error) {
		if (error != null) {
			Logger.info(BranchCreditManager.BRANCH_TAG, "setIdentity error :" + error);
		}
		if (listener != null) {
			listener.onAvailabilityChecked(error == null);
		}
	}
}
