/*
 * Callback interface that receives each JSONObject dispatched through JsonNotifier.
 */
package com.meltario.vpn;

import org.json.JSONObject;

public interface JsonListener {
	void onJsonReceived(JSONObject json);
}
