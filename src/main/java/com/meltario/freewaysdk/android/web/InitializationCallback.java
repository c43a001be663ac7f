/*
 * Receives the eligibility check's outcome for an SdkInitializer and finishes its start-up. Both
 * paths mark initialization as finished, send RELEASE to quit the worker looper and post a result
 * through postResult. The error path also resets the SDK state to uninitialized and stops the
 * eligibility manager.
 */
package com.meltario.freewaysdk.android.web;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.EligibilityManager;
import com.meltario.freewaysdk.android.SponsorshipStatus;
import com.meltario.freewaysdk.android.base.SdkEvent;
import com.meltario.freewaysdk.android.base.SdkState;

class InitializationCallback implements EligibilityManager.EligibilityCallback {
	
	final SdkInitializer owner;
	
	InitializationCallback( SdkInitializer owner ) {
		this.owner = owner;
	}
	
	@Override
	public void onError( ErrorCode errorCode ) {
		SdkState.setState(SdkState.SdkStage.UNIITIALIZED );
		// Setting this flag before the result is posted makes any later cancel() on the returned
		// future send nothing.
		owner.sdkInitialized = true;
		owner.eligibilityManager.stop((SponsorshipStatus)null);
		owner.handler.sendMessage( owner.handler.obtainMessage( SdkEvent.RELEASE.ordinal() ) );
		owner.postResult( errorCode );
	}
	
	@Override
	public void onSuccess() {
		owner.sdkInitialized = true;
		SdkState.setState(SdkState.SdkStage.INITIALIZED );
		owner.handler.sendMessage( owner.handler.obtainMessage( SdkEvent.RELEASE.ordinal() ) );
		owner.postResult( ErrorCode.NONE );
	}
}
