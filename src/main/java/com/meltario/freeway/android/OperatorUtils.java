/*
 * Splits the network or SIM operator code into its first three characters and the rest. It returns
 * {"-1","-1"} when no code is available or the code is too short. A process-wide carrierOverride
 * other than NONE replaces the device's value with a fixed code named for that carrier.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class OperatorUtils {
    /**
     * For example, "310170" splits into {"310","170"}, and the four-character ORANGE_MCCMNC into
     * {"208","1"}.
     */
    private static String ATT_MCCMNC = "310170";
    private static String TMOBILE_MCCMNC = "31026";
    private static String ORANGE_MCCMNC = "2081";

    public enum CarrierType {
        NONE, ATT, ORANGE, TMOBILE
    }

    /**
     * Static, so setCarrierOverride affects every later call from any caller until it is set back
     * to NONE.
     */
    private static CarrierType carrierOverride = CarrierType.NONE;

    public static String[] getNetworkOperatorParts(Context context) {
        String operator;
        switch (carrierOverride) {
            case ATT:
                operator = ATT_MCCMNC;
                break;

            case TMOBILE:
                operator = TMOBILE_MCCMNC;
                break;

            case ORANGE:
                operator = ORANGE_MCCMNC;
                break;

            case NONE:
            default:
                // Only this branch touches context; with an override set, the context is never
                // used.
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                operator = manager.getNetworkOperator();
                break;
        }


        // Returned unchanged when the operator string is null or empty.
        String operatorMcc = "-1";
        String operatorMnc = "-1";

        // A three-character code gives an empty second part. A shorter one makes substring(0, 3)
        // throw, which is caught with both parts still "-1".
        if (!TextUtils.isEmpty(operator)) {
            try {
                operatorMcc = operator.substring(0, 3);
                operatorMnc = operator.substring(3);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return new String[]{operatorMcc, operatorMnc};
    }

    /**
     * Same split as getNetworkOperatorParts, but without an override the source is
     * TelephonyManager.getSimOperator.
     */
    public static String[] getSimOperatorParts(Context context) {
        String operator;
        switch (carrierOverride) {
            case ATT:
                operator = ATT_MCCMNC;
                break;

            case TMOBILE:
                operator = TMOBILE_MCCMNC;
                break;

            case ORANGE:
                operator = ORANGE_MCCMNC;
                break;

            case NONE:
            default:
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                operator = manager.getSimOperator();
                break;
        }

        String operatorMcc = "-1";
        String operatorMnc = "-1";

        if (!TextUtils.isEmpty(operator)) {
            try {
                operatorMcc = operator.substring(0, 3);
                operatorMnc = operator.substring(3);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return new String[]{operatorMcc, operatorMnc};
    }

    public static void setCarrierOverride(CarrierType carrier) {
        carrierOverride = carrier;
    }


    public static CarrierType getCarrierOverride() {
        return carrierOverride;
    }

    /**
     * Shared formatter fixed to GMT with a year-first, 24-hour pattern.
     */
    private static final SimpleDateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private static String blobText = "{0xBDA46C5E}";
    private static byte[] blobBytes = blobText.getBytes();
}
