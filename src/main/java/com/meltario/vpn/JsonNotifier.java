/*
 * Holds one process-wide JsonListener in a static field and forwards each dispatched JSONObject to
 * it; dispatch with none set does nothing.
 */
package com.meltario.vpn;

import org.json.JSONObject;

public class JsonNotifier {
	private static JsonListener listener;

	public static void setListener(JsonListener listener) {
		JsonNotifier.listener = listener;
	}

	public static void dispatchJson(JSONObject json) {
		JsonListener current = listener;
		if (current != null) {
			current.onJsonReceived(json);
		}
	}
}
