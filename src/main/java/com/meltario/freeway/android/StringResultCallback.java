package com.meltario.freeway.android;

import android.text.TextUtils;

import app.core.util.Logger;

import c.a.b.g;

/**
 * Handles a generated Branch link: it is cached under source and message id, then handed to the
 * url listener with the content id. A failed generation is only logged.
 */
class StringResultCallback implements c.a.b.e_2.d {
	final BranchCreditManager owner;
	final String source;
	final String messageId;
	final String contentId;

	StringResultCallback(BranchCreditManager owner, String source, String messageId, String contentId) {
		this.owner = owner;
		this.source = source;
		this.messageId = messageId;
		this.contentId = contentId;
	}

	@Override
	public void a(String url, g error) {
		if (error != null || TextUtils.isEmpty(url)) {
			Logger.info(BranchCreditManager.BRANCH_TAG, "generateShortUrl error :" + error);
			return;
		}
		owner.storeUrl(source, messageId, url);
		owner.notifyUrlListener(source, contentId, url);
	}
}
