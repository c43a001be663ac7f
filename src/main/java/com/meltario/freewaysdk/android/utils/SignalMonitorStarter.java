/*
 * Fetches the public IP, then blocks this thread until one signal-strength reading arrives.
 */
package com.meltario.freewaysdk.android.utils;

final class SignalMonitorStarter implements Runnable {
	@Override
	public void run() {
		PublicIpHelper.fetchPublicIp();
		SignalStrengthMonitor.getInstance().startListening();
	}
}
