/*
 * Static network helpers and shared state. They choose a proxy endpoint from a stored preference,
 * split the network and SIM operator codes into MCC and MNC, and report eligibility through
 * FreewaySDKManager. The class also holds one cached string, several flags and a set of typefaces.
 * The preference and network-state helpers are fetched from the Injector once, when the class
 * loads. Every field is static, so all callers share one copy of the flags, the cached value and
 * the typefaces.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.binding.Injector;
import net.jalvovia.client.KeyCode;
import app.core.util.LogFormatter;

public class NetworkUtils
{
	private static final String dataAccessorTag = LogFormatter.formatMessage( LogFormatter.LogModule.SPON_LIB, "DataAccessor" );

	// ========================================================
	// Static Fields

	public static String pendingValue = null;

	public static boolean isPrimaryFlag = false,
			isSecondaryFlag = false,
			isTunnelFlag = false,
			isFallbackFlag = false;
	private static final KeyCode tunnelProxy = new KeyCode( "tunnel-relay.example", 5555 ),
			fallbackProxy = new KeyCode( "fallback-relay.example", 8080 );

	private static String cachedValue;

	// ========================================================
	// Static Fields

	private static final PreferenceHelper settings = Injector.get(PreferenceHelper.class);
	private static final FreewaySDKManager networkState = Injector.get(FreewaySDKManager.class);

	public static boolean isDebugFlag = false;

	// ========================================================
	// Methods

	public static KeyCode selectProxy()
	{
		// The preference defaults to true, so with nothing stored the tunnel endpoint is returned;
		// a stored false picks the fallback endpoint.
		return ( settings.getBooleanValue( PreferenceHelper.PrefKey.IS_FORCE_TUNNEL_WITH_SQUID, true ) ) ? tunnelProxy : fallbackProxy;
	}

	// ========================================================
	// Methods - Network Utils

	public static String[] getNetworkOperatorParts( Context context )
	{
		// Splits the code after three characters: "12345" gives mcc "123" and mnc "45". A
		// three-character code gives an empty mnc. A shorter code makes the first substring throw,
		// which is caught, so both parts stay "-1".
		TelephonyManager tManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		String operatorCode = tManager.getNetworkOperator();
		String mnc = "-1";
        String mcc ="-1";

		// The first three digits are the MCC, the rest the MNC; "-1" when unavailable

		if ( ! TextUtils.isEmpty( operatorCode ) )
		{
			try
			{
                mcc = operatorCode.substring(0,3);
				mnc = operatorCode.substring(3);
			}

			catch ( NumberFormatException e ){ e.printStackTrace(); }
			catch ( StringIndexOutOfBoundsException e ){ e.printStackTrace(); }
		}

		String[] retResult = { mcc, mnc };
		return retResult;
	}

	/**
	 * Delegates to FreewaySDKManager's sponsorship eligibility check instead of querying
	 * connectivity directly.
	 */
	public static boolean isNetworkConnected()
	{
		return networkState.isEligibleForSponsorship();
	}

	/**
	 * Same splitting and fallback as getNetworkOperatorParts, applied to the SIM's operator code
	 * rather than the currently registered network's code.
	 */
	public static String[] getSimOperatorParts( Context context )
	{
		TelephonyManager tManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		String operatorCode = tManager.getSimOperator();
		String mnc = "-1";
        String mcc ="-1";

		// The first three digits are the MCC, the rest the MNC; "-1" when unavailable

		if ( ! TextUtils.isEmpty( operatorCode ) )
		{
			try
			{
                mcc = operatorCode.substring(0,3);
				mnc = operatorCode.substring( 3 );
			}
			catch ( NumberFormatException e ){ e.printStackTrace(); }
			catch ( StringIndexOutOfBoundsException e ){ e.printStackTrace(); }
		}

		String[] retResult = { mcc, mnc };
		return retResult;
	}

	public static String getNetworkOperatorName2( Context context )
	{
		TelephonyManager tManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
		return tManager.getNetworkOperatorName();
	}

	public static Typeface primaryTypeface;
  public static Typeface secondaryTypeface;
	public static Typeface bodyTypeface;

  public static Typeface titleTypeface;
	public static Typeface captionTypeface;
	public static Typeface symbolTypeface;
	public static Typeface numberTypeface;
	public static Typeface buttonTypeface;
	public static Typeface labelTypeface;
  public static Typeface iconTypeface;

	/**
	 * Holds a single process-wide string. A null value is stored and returned as is.
	 */
	public static void setCachedValue( String value )
	{
		cachedValue = value;
	}

	public static String getCachedValue()
	{
		return cachedValue;
	}
}
