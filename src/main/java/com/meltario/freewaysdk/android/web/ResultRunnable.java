/*
 * Delivers one initialization result to the SdkInitializer's listener. postResult posts it to the
 * handler created on the thread that built the initializer, so onResult runs there. Before the
 * callback it logs the result, the end time and the milliseconds elapsed since the shared static
 * start time.
 */
package com.meltario.freewaysdk.android.web;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

class ResultRunnable implements Runnable {
	final SdkInitializer owner;
	final ErrorCode result;
	
	ResultRunnable( SdkInitializer owner, ErrorCode result ) {
		this.owner = owner;
		this.result = result;
	}
	
	@Override
	public void run() {
		String format = String.format( Utils.decryptHexXor(""), result );
		Logger.info( SdkInitializer.logPrefix, "",  format );
		long endTime = System.currentTimeMillis();
		Logger.info( SdkInitializer.logTag, "", " " + endTime);
		// Example: a startTime of 1000 and an endTime of 1750 log 750.
		Logger.info( SdkInitializer.logTag, "", " " + Long.toString(endTime - SdkInitializer.startTime));
		
		owner.listener.onResult( result );
		format = String.format( Utils.decryptHexXor(""), result );
		Logger.info( SdkInitializer.logPrefix, "", "" + format );
	}
}
