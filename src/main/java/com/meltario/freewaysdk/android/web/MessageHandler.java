/*
 * Runs on the SdkInitializer's worker looper and maps each message's what value, an SdkEvent
 * ordinal, to an action. START begins initialization with the packed parameters. STOP stops
 * eligibility and queues RELEASE. RELEASE drops all pending messages and quits the looper, which
 * ends the worker thread.
 */
package com.meltario.freewaysdk.android.web;

import android.os.Handler;
import android.os.Message;

import com.meltario.freewaysdk.android.SponsorshipStatus;
import com.meltario.freewaysdk.android.base.SdkEvent;

class MessageHandler implements Handler.Callback {
	
	final SdkInitializer owner;
	
	MessageHandler( SdkInitializer owner ) {
		this.owner = owner;
	}
	
	@Override
	public boolean handleMessage( Message msg ) {
		switch( SdkInitializer.messageTypes[ msg.what ] ) {
			case START: {
				SdkInitializer.StartParams params = (SdkInitializer.StartParams) msg.obj;
				owner.startInitialization( params.primary, params.secondary, params.tertiary );
				break;
			}
			case STOP: {
				owner.eligibilityManager.stop((SponsorshipStatus)null);
				owner.handler.sendEmptyMessage( SdkEvent.RELEASE.ordinal() );
				break;
			}
			case RELEASE: {
				owner.handler.removeCallbacksAndMessages(null);
				owner.handler.getLooper().quit();
				break;
			}
			default:
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well, as Handler.Callback
		// allows.
		return false;
	}
}
