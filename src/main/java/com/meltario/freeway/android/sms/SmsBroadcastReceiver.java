/*
 * Handles the SMS Retriever API's SMS_RETRIEVED broadcast for its owning SmsRetriever. On success,
 * onReceive extracts a one-time code from the message and hands it to the retriever's callback. On
 * any failure it lets the retriever start again, and on timeout it also drops the callback.
 * extractOtp accepts a message only if it contains both the app name and the validation word. It
 * then takes the first four characters of the last space-separated word.
 */
package com.meltario.freeway.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.core.util.Logger;
import app.resources2.StringIds;

import com.google.android.gms.common.api.Status;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BrandConfig;

import java.util.Locale;

class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Shared with SmsRetriever; this receiver reads and writes that object's package-private
     * callback and canStartRetriever fields directly.
     */
    final SmsRetriever smsRetriever;

    SmsBroadcastReceiver(SmsRetriever smsRetriever) {
        super();
        this.smsRetriever = smsRetriever;
    }

    private String extractOtp(String message) {
        String otp = "";
        boolean smsConditionMatched;
        if (message != null && !TextUtils.isEmpty(message)) {
            // The message and every resource string are lowercased with the same default locale,
            // which makes the keyword match case-insensitive.
            message = message.toLowerCase(Locale.getDefault());
            smsConditionMatched = false;

            // For these two brands the Vietnamese strings are tried first, so a Vietnamese message
            // matches whatever the device language. The default-language strings are the fallback.
            if (BrandConfig.isMobifonego() || BrandConfig.isMyData()) {
                String language = AppUtils.LocaleCode.vi.toString();
                smsConditionMatched = message.contains(AppUtils.getLocalizedString(StringIds.app_name, language).toLowerCase(Locale.getDefault()))
                        && message.contains(AppUtils.getLocalizedString(StringIds.validation_word_for_otp_code_message, language).toLowerCase(Locale.getDefault()));
                Logger.info(SmsRetriever.tag, "Inside mobifonego block, is sms condition matched => "+smsConditionMatched);
            }

            if (!smsConditionMatched) {
                smsConditionMatched = message.contains(AppUtils.getStringResource(StringIds.app_name).toLowerCase(Locale.getDefault()))
                        && message.contains(AppUtils.getStringResource(StringIds.validation_word_for_otp_code_message).toLowerCase(Locale.getDefault()));
            }

            if(smsConditionMatched) {
                String[] smsParts = message.split(" ");
                if (smsParts != null && smsParts.length > 0) {
                    try {
                        // Assumes the code ends the message. A last word "1234." gives "1234",
                        // while a last word shorter than four characters throws and leaves otp
                        // empty.
                        otp = smsParts[smsParts.length - 1].substring(0, 4);
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return otp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(SmsRetriever.tag, "otpReceiver Broadcast onReceive called.");
        if (intent == null || !"com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras != null) {
            Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            Logger.info(SmsRetriever.tag, "BroadcastReceiver onReceive status: " + status.getStatusCode());
            int statusCode = status.getStatusCode();
            // 0 is success, 15 is timeout
            if (statusCode != 0) {
                if ( statusCode != 15 ) {
                    // A failure other than timeout keeps the callback, so a later successful
                    // broadcast can still deliver a code.
                    smsRetriever.canStartRetriever = true;
                } else {
                    Logger.info(SmsRetriever.tag, "SMS retriever get timeout");
                    smsRetriever.canStartRetriever = true;
                    smsRetriever.callback = null;
                }
            } else {
                String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                Logger.info(SmsRetriever.tag, "Received SMS message, length: " + (message != null ? message.length() : 0));
                String otp = extractOtp(message);

                Logger.info(SmsRetriever.tag, "Received OTP: " + (TextUtils.isEmpty(otp) ? "none" : "****"));
                if (smsRetriever.callback != null && !TextUtils.isEmpty(otp)) {
                    smsRetriever.callback.onOtpReceived(otp);
                }
            }
        } else {
            Logger.info(SmsRetriever.tag, "Intent extras is null. This shouldn't happen.");
        }
    }
}
