/*
 * Checks on a background thread whether the device's SIM operator matches the network codes in a
 * JSON carrier description, and if so turns on the SDK session's startVerifier setting. The JSON
 * string and the manager whose context is read are fixed at construction, and run does the whole
 * check once.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import com.meltario.freewaysdk.android.Session;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class CarrierVerifyThread extends Thread
{
    final FreewaySDKManager owner;

    final String json;

    CarrierVerifyThread(FreewaySDKManager freewaySDKManager, String value)
    {
        owner = freewaySDKManager;
        json = value;
    }

    @Override
    public void run()
    {
        try
        {
            JSONObject carrier = new JSONObject(json);

            String[] carrierPair = NetworkUtils.getSimOperatorParts(owner.context);
            // Both codes stay "-1" when no operator parts are found, so a match then needs the
            // JSON to hold "-1" for each.
            String mcc = "-1";
            String mnc = "-1";
            if (null != carrierPair && carrierPair.length > 0) {
                mcc = carrierPair[0];
                mnc = carrierPair[1];
            }
            if (TextUtils.equals(carrier.optString("networkmcc"), mcc) &&
                    TextUtils.equals(carrier.optString("networkmnc"), mnc))
            {
                List<BasicNameValuePair> settings = new ArrayList<>();
                settings.add(new BasicNameValuePair("startVerifier", String.valueOf(true)));
                Session.applySettings(settings);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
