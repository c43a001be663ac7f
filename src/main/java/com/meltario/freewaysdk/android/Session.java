package com.meltario.freewaysdk.android;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.CommonUtils;
import app.core.util.ConnectivityUtil;
import app.core.util.LogFormatter;

import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkConstants;
import com.meltario.freewaysdk.android.base.SdkSettings;
import com.meltario.freewaysdk.android.base.SdkState;
import com.meltario.freewaysdk.android.base.SessionHolder;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;
import com.meltario.freewaysdk.android.web.ApiEndpoints;
import com.meltario.freewaysdk.android.web.SdkInitializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Future;

import org.apache.http.message.BasicNameValuePair;

/**
 * Public entry point of the SDK: initialization, sponsorship control, listener registration and settings.
 */
public class Session {
    private static native void nativeSetLogLevel(int level);
    private static native void closeSession();
    private static native void setAppUID(int uid);
    private static native void setAndroidSdkApiLevel(int level);
	private static native void nativeSetIsAppDataSponsored(boolean value);
    private static native void nativeSetBrandName(String brandName);

    /** Manager used for eligibility*/
    private static EligibilityManager eligibilityManager;
	/** Used to collect statistics. */
	private static StatsManager statsManager;
	/** Used to store settings details. */
	private static PreferenceStore settings;
	/** Used to cache the domain list. */
    private static DomainCacheManager domainCacheManager;
	/** Used for system context */
	private static Context context;
	/** Set when the API server endpoint was changed through the settings. */
	private static boolean endpointChanged;
    /** Flag handed to the eligibility manager's session started setting. */
    static boolean eligibilityOverride;
	/** Flag handed to the eligibility manager's test mode setting. */
	static boolean appDataFlag;
	/** Used for logging */
    final static String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, Utils.decryptHexXor(""));
    /** Tag used for the {@link SdkInitializer} related logs. */
    private final static String initializerTag = SdkConstants.prefix + TaskCallback.class.getSimpleName();
	/** One time flag: dependencies and the WebView are set up on the first initialize call only. */
	private static boolean sdkInitialized = false;
	/** Auto sponsorship setting. */
	private static boolean autoSponsorship = true;
	/** Brand name handed to the native layer. */
	private static String brandName = LogFormatter.getPrefix();

	static {
        Logger.setLogLevel(LogLevel.ERROR);    
		Logger.info(logTag, "");
		System.loadLibrary("");

        // Set brand name immediate after load
        nativeSetBrandName(brandName);
	}

	/**
     * Load the current log level from local storage.
     */
	private static void loadLogLevel(){
    	FileInputStream fis = null;
    	BufferedReader br = null;
    	try {
            String DIR = CommonUtils.getStorageDirectoryPath();
            if(DIR == null){
                return;
            }
    		
    		File logLevel = new File(DIR + Utils.decryptHexXor(""));
            if(logLevel.exists()){
            	fis = new FileInputStream(logLevel);
            	br = new BufferedReader(new InputStreamReader(fis));
		        String level = br.readLine();
		        
		        // Read levels & set item, default is error
		        LogLevel logLevelCurrent = LogLevel.ERROR;
		        if(level.equals("")){
		        	logLevelCurrent = LogLevel.NONE;
			    }else if(level.equals("")){
			    	logLevelCurrent = LogLevel.ERROR;
			    }else if(level.equals("")){
			    	logLevelCurrent = LogLevel.DEBUG;
			    }

		        if(setLogLevel(logLevelCurrent) == ErrorCode.NONE){
			        Log.i(logTag, logLevelCurrent + " " + Utils.decryptHexXor(""));
		        }
           }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (br != null) try {
            	br.close();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

	/**
	 * @return The verifier running flag of the SDK.
	 */
	public static boolean isSdkReady() {
		return SdkConstants.verifierRunning;
	}

	/**
	 * Method used to check the eligibility of the SDK (Synchronous).
	 * @return The eligibility status, INELIGIBLE_UNKNOWN if the SDK has not been set up.
	 */
	public static SponsorshipStatus getEligibility() {
		Logger.info(logTag, "", "" + String.format(Utils.decryptHexXor("")));
        final long startTime = System.currentTimeMillis();
		
		SponsorshipStatus eligibilityStatus = SponsorshipStatus.INELIGIBLE_UNKNOWN;
		
		if(eligibilityManager != null){
			eligibilityStatus = eligibilityManager.getEligibilityStatus();
			if(eligibilityStatus != null){
				Logger.info(logTag, "", eligibilityStatus.toString());
			}
		}

        final long endTime = System.currentTimeMillis();
		Logger.info(logTag, "", Utils.formatDuration(endTime - startTime));
		Logger.info(logTag, "", "" + String.format(Utils.decryptHexXor(""), eligibilityStatus));
		return eligibilityStatus;
	}

	/** 
	 * @return The eligibility manager's sponsorship flag, true if the SDK has not been set up.
	 */
	public static boolean isEligibilityReady() {
		boolean eligibilityStatus = true;
		
		if(eligibilityManager != null){
			eligibilityStatus = eligibilityManager.isFreewayAppSponsored();
		}
		
		return eligibilityStatus;
	}

	/**
	 * Method used to initialize the SDK.
	 * @param partnerCustomerId - Customer id, must not be empty.
     * @param templateId - Template id.
	 * @param listener - Listener used for the initialization callback.
	 * @param context - Application context.
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	public static ErrorCode initialize(String partnerCustomerId, String templateId, TaskCallback listener, Context context) {
        return initializeSdk(partnerCustomerId, templateId, null, listener, context);
	}

    private static void initializeDependencies(Context context) {
        AppContext.setContext(context);
        // Set up dependency injection before the singletons are fetched
        Injector.install(new ServiceRegistrar(context));
        // Load the rest of necessary singletons
        eligibilityManager = Injector.get(EligibilityManager.class);
        settings = Injector.get(PreferenceStore.class);
        domainCacheManager = Injector.get(DomainCacheManager.class);
        statsManager = Injector.get(StatsManager.class);
    }

    /** Main entry for SDK initialization */
    public static ErrorCode initializeSdk(String partnerCustomerId, String templateId, String carrier, TaskCallback listener, Context context){
        final long startTime = System.currentTimeMillis();
        loadLogLevel();
        Logger.info(logTag, "", " " + startTime);
        Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), partnerCustomerId, templateId, carrier, listener == null ? null : listener.getClass().getName(), context == null ? null : context.getClass().getName()));

        if(listener == null || context == null || TextUtils.isEmpty(partnerCustomerId)){
            final long endTime = System.currentTimeMillis();
            Logger.info(logTag, "", " " + endTime);
            Logger.info(logTag, "", Utils.formatDuration(endTime - startTime));
            Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), partnerCustomerId, templateId, carrier, listener == null ? null : listener.getClass().getName(), context == null ? null : context.getClass().getName(), ErrorCode.INVALID_ARGUMENT));
            return ErrorCode.INVALID_ARGUMENT;
        }

        if (!sdkInitialized) {
        	initializeDependencies(context);
        	// Warm up webview
            warmUpWebView(context);
            sdkInitialized = true;
        }
        
        // Sanity precondition to verify suitability of the device on which we are running
        int sdkVersion;
        if ((sdkVersion = Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN) {
            final long endTime = System.currentTimeMillis();
            Logger.error(logTag, "", " " + endTime);
            Logger.error(logTag, "", Utils.formatDuration(endTime - startTime));
            Logger.error(logTag, "", String.format(Utils.decryptHexXor(""), partnerCustomerId, templateId, carrier, listener == null ? null : listener.getClass().getName(), context == null ? null : context.getClass().getName(), ErrorCode.UNSUPPORTED_OS_VERSION));
            return ErrorCode.UNSUPPORTED_OS_VERSION;
        }
        
        Session.context = context;
        
        final long time = System.currentTimeMillis();
        // Verify we are connected to the internet
        if(!ConnectivityUtil.isConnected()){
            final long endTime = System.currentTimeMillis();
        	Logger.info(logTag, "", " " + endTime);
        	Logger.error(logTag, "", ErrorCode.DEVICE_OFFLINE.toString());
        	Logger.info(logTag, "", Utils.formatDuration(endTime - startTime));
            Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), partnerCustomerId, templateId, carrier, listener == null ? null : listener.getClass().getName(), context == null ? null : context.getClass().getName(), ErrorCode.DEVICE_OFFLINE));
            return ErrorCode.DEVICE_OFFLINE;
        }

        // Check if endpoint was changed
        if(endpointChanged){
        	String endpoint = settings.getString(PreferenceStore.SettingKey.API_SERVER_ENDPOINT);
        	if(ApiEndpoints.getApiEndpoint(CarrierRegistry.CarrierType.GENERIC).equalsIgnoreCase(endpoint) == false){
        		settings.clear();
        		endpointChanged = false;
        		// Override with new endpoint
        		settings.setString(PreferenceStore.SettingKey.API_SERVER_ENDPOINT, ApiEndpoints.getApiEndpoint(CarrierRegistry.CarrierType.GENERIC));
        	}
        }
        
		final long endTime = System.currentTimeMillis();
		final long delta = endTime - time;
		Logger.info(logTag, "", Utils.formatDuration(delta));

        final ErrorCode initializationStatus = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
        if (initializationStatus == ErrorCode.NONE) {
            // Change SDK state
            SdkState.setState(SdkState.SdkStage.INITIALIZING);
            // Pass the API level of the device to the native layer
            setAndroidSdkApiLevel(sdkVersion);
            // Pass the app UID to the native layer
            final int appUid = Utils.getAppUid(context);
            setAppUID(appUid);
            // Create & invoke the initializer
            SdkInitializer initializer = new SdkInitializer(listener, startTime, context);
            // Run the initializer task & get an instance of the future response back
            Future initializeFuture = initializer.initialize(partnerCustomerId, templateId, carrier);
            // Log the response
            Logger.info(initializerTag, "", String.format(Utils.decryptHexXor(""), initializeFuture == null ? null : Utils.decryptHexXor("")));
            final long endTimeInit = System.currentTimeMillis();
            
            // Add to log
            Logger.info(logTag, "", " " + endTimeInit);
            Logger.info(logTag, "", " " + (endTimeInit - startTime));
            
            // Hand the future to the caller
            listener.onFutureSet(initializeFuture);

            // Log the status
            Logger.info(initializerTag, "", String.format(Utils.decryptHexXor(""), initializeFuture == null ? null : Utils.decryptHexXor("")));
        }

		final long endTimeInit = System.currentTimeMillis();
		Logger.info(logTag, "", " " + endTimeInit);
		Logger.info(logTag, "", Utils.formatDuration(endTimeInit - startTime));
	    Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), partnerCustomerId, templateId, carrier, listener == null ? null : listener.getClass().getName(), context == null ? null : context.getClass().getName(), initializationStatus));
        return initializationStatus;
	}

    /**
     * Creates a WebView on API 21 and above to warm up the WebView.
     * @param context the android application context used to create the WebView.
     */
    private static void warmUpWebView(final Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                WebView warmUpWebView = new WebView(context);
                warmUpWebView.setWebChromeClient(new WebChromeClient());
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
    }
    
	/**
	 * Method called to request the start of sponsorship (synchronous).
	 *
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	public static ErrorCode requestStartSponsorship() {
		Logger.info(logTag, "", "" + String.format(Utils.decryptHexXor("")));
        final ErrorCode status = startSponsorship(false);
		Logger.info(logTag, "", "" + String.format(Utils.decryptHexXor(""), status));
		
        return status;
	}

	/**
	 * Method called to request the stop of sponsorship (synchronous).
	 * 
	 * @param sendStopNotification - Flag handed to the eligibility manager's stop call.
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	public static ErrorCode requestStopSponsorship(boolean sendStopNotification) {
		Logger.info(logTag, "", "" + String.format(Utils.decryptHexXor(""), Boolean.valueOf(sendStopNotification)));
        final ErrorCode status = stopSponsorship(sendStopNotification, false);
		Logger.info(logTag, "", "" + String.format(Utils.decryptHexXor(""), Boolean.valueOf(sendStopNotification), status));

        return status;
	}

	/**
	 * Stores the given value in the session holder if the SDK state allows initialization.
	 *
	 * @param value value to store.
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	public static ErrorCode setSessionValue(String value) {
		final ErrorCode status = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
		if (status == ErrorCode.NONE) {
			SessionHolder.setValue(value);
		}
		Logger.info(logTag, "", "" + status + "" + value);
		return status;
	}
	
	/**
	 * Method called to close the SDK (synchronous).
	 * 
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	public static ErrorCode close() {
		Logger.info(logTag, "", String.format(Utils.decryptHexXor("")));
        final long startTime = System.currentTimeMillis();
        
        // Close all connections
        closeSession();

        // Force zero rate session to stop
        requestStopSponsorship(false);

        OperatorInfoManager.getInstance().clearSentEvents();

        final ErrorCode closureStatus = SdkState.validateAction(SdkState.SdkAction.CLOSE);
		if (closureStatus == ErrorCode.NONE) {

            SessionHolder.clear();

            if(eligibilityManager != null){
            	eligibilityManager.stop(null);
            	domainCacheManager.stop();
            	eligibilityManager.resetEligibility();
            	statsManager.onCollectionChanged(true);
            }

			SdkState.setState(SdkState.SdkStage.UNIITIALIZED);
			Logger.info(logTag, "");
		}

        final long endTime = System.currentTimeMillis();
		Logger.info(logTag, "", Utils.formatDuration(endTime - startTime));
		Logger.info(logTag, "", "" + String.format(Utils.decryptHexXor(""), closureStatus));

        return closureStatus;
	}

	/**
	 * Register a listener to be notified about sponsorship status.
	 * 
	 * @param listener interface instance.
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	public static ErrorCode registerHandler(SponsorshipListener listener) {
		Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), listener == null ? null : listener.getClass().getName()));
        final long startTime = System.currentTimeMillis();

        ErrorCode errorCode = ErrorCode.INVALID_ARGUMENT;
		if (listener != null) {
			errorCode = SdkState.validateAction(SdkState.SdkAction.REGISTER);
			if (errorCode == ErrorCode.NONE) {
				Logger.info(logTag, "", listener.getClass().getName());
                eligibilityManager.setListener(listener);
			} else {
                errorCode = ErrorCode.INVALID_STATE;
			}
		}

        final long endTime = System.currentTimeMillis();
		Logger.info(logTag, "", Utils.formatDuration(endTime - startTime));
		Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), listener != null ? listener.getClass().getName() : null, errorCode));

        return errorCode;
	}

    /**
     * Register a listener to be notified of Sdk & operator state changes.
     *
     * @param listener interface instance.
     */
    public static void addStateListener(OperatorInfoCallback listener) {
    	OperatorInfoManager.getInstance().setOperatorCallback(listener);
    }

    /**
     * Remove a listener to {@link OperatorInfoCallback} previously added.
     *
     * @param listener interface to remove.
     */
    public static void removeStateListener(OperatorInfoCallback listener) {
    	OperatorInfoManager.getInstance().clearOperatorCallback(listener);
    }
    
    /**
     * Register a listener to receive SDK events.
     *
     * @param listener interface instance.
     */
    public static void addEventListener(EventSink listener) {
    	NetworkEventReporter.getInstance().setSink(listener);
    }

    /**
     * Remove a listener previously added to receive SDK events.
     *
     * @param listener interface instance.
     */
    public static void removeEventListener(EventSink listener) {
    	NetworkEventReporter.getInstance().clearSink(listener);
    }

    /**
     * Hands a set of application names to the eligibility manager.
     * @param carrierSet Set of applications.
     */
    public static void setExcludedApps(Set<String> carrierSet){
    	EligibilityManager.setDirectDomains(carrierSet);
    }
    
    /**
     * Used to update the carrier. Empty values are ignored.
     * @param operator the carrier value.
     */
    public static void setCarrier(String operator){
    	if(eligibilityManager != null && !TextUtils.isEmpty(operator)){
    		eligibilityManager.setUserId(operator);
    	}
    }

    /** Updates the operator list and refreshes the eligibility if it changed or if requested, once the SDK is initialized.
     * @param operatorList new operatorList for sponsorship.
     * @param notifyUpdate true to refresh even if the list did not change.
     * */
    public static void refreshEligibility(String operatorList, boolean notifyUpdate) {
        if((CarrierRegistry.setOperatorList(operatorList) || notifyUpdate) && SdkState.isInitialized()){
            if(eligibilityManager != null){
            	eligibilityManager.refreshEligibility();
            }
        }
    }

    /**
	 * Used for maintenance or test purposes.<br>
	 * Used to apply changes to system configuration preferences.
	 * @param settingsKey - Key value combinations.
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	public static ErrorCode applySettings(List<BasicNameValuePair> settingsKey) {
		Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), settingsKey == null ? null : Arrays.asList(settingsKey)));

		if (settingsKey == null) {
			Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), settingsKey == null ? null : Arrays.asList(settingsKey), ErrorCode.INVALID_ARGUMENT));
			return ErrorCode.INVALID_ARGUMENT;
		}
	    
		final long startTime = System.currentTimeMillis();
		ErrorCode retCode = ErrorCode.NONE;

		for (BasicNameValuePair settings : settingsKey) {
            if (null == settings) {
                retCode = ErrorCode.INVALID_ARGUMENT;
                break;
            }

		    final String key = settings.getName();
		    if (TextUtils.isEmpty(key)) {
		    	Logger.error(logTag, "", key);
		    	retCode = ErrorCode.INVALID_ARGUMENT;
		    	continue;
		    }

		    if (key.equals(Utils.decryptHexXor(""))) {
				final String defaultLevel = settings.getValue();
				if (TextUtils.isEmpty(defaultLevel)) {
					Logger.error(logTag, "", defaultLevel);
					retCode = ErrorCode.INVALID_ARGUMENT;
					continue;
				}


				String uppercaseLogLevel = defaultLevel.toUpperCase(Locale.ENGLISH);
		        LogLevel logLevel = LogLevel.ERROR;
		        if(uppercaseLogLevel.equals(Utils.decryptHexXor(""))){
		        	logLevel = LogLevel.NONE;
			    }else if(uppercaseLogLevel.equals(Utils.decryptHexXor(""))){
			    	logLevel = LogLevel.ERROR;
			    }else if(uppercaseLogLevel.equals(Utils.decryptHexXor(""))){
			    	logLevel = LogLevel.DEBUG;
			    }else{
	                Logger.error(logTag, "", uppercaseLogLevel);
	                retCode = ErrorCode.INVALID_ARGUMENT;
		        }
		    	setLogLevel(logLevel);

		    } else if (key.equals(Utils.decryptHexXor(""))) {
				boolean flag = Boolean.parseBoolean(settings.getValue());
				retCode = SdkState.validateAction(SdkState.SdkAction.FORCE_ELIGIBLE);

				//Force sponsorship
				if (retCode == ErrorCode.NONE && Session.settings != null) {
					if (eligibilityManager != null) {
						eligibilityManager.setForceEligible(flag);
					} else {
						retCode = ErrorCode.INVALID_STATE;
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String apiDomain = settings.getValue();
					if (!TextUtils.isEmpty(apiDomain)) {
						apiDomain = apiDomain.toLowerCase().replace("", "");
						int index = apiDomain.indexOf("");
						if (index != -1) {
							apiDomain = apiDomain.substring(index + 3);
						}
						if (!TextUtils.isEmpty(apiDomain)) {
							apiDomain = apiDomain.trim();
						}
					}
					ApiEndpoints.setApiEndpoint(apiDomain);
					endpointChanged = true;
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				boolean flag = Boolean.parseBoolean(settings.getValue());
				retCode = SdkState.validateAction(SdkState.SdkAction.FORCE_ROAMING);
				if (retCode == ErrorCode.NONE) {
		        	boolean roamingFlag = ConnectivityUtil.getNetworkState(context).isRoaming();
					if(eligibilityManager != null && (roamingFlag || !flag)){
						eligibilityManager.setNetworkConnectivity(flag);
					} else {
				    	Logger.error(logTag, "", key);
				    	retCode = ErrorCode.INVALID_STATE;
				    }
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				boolean flag = Boolean.parseBoolean(settings.getValue());
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
				 	eligibilityOverride = flag;
					if(eligibilityManager != null){
						eligibilityManager.setSessionStarted(eligibilityOverride);
					}
				} else{
			    	retCode = ErrorCode.INVALID_STATE;
			    	Logger.error(logTag, "", key);
			    }

            } else if (key.equals(Utils.decryptHexXor(""))) {
                boolean flag = Boolean.parseBoolean(settings.getValue());
                retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
                if(retCode == ErrorCode.NONE){
                	appDataFlag = flag;
                    if(eligibilityManager != null){
                    	eligibilityManager.setTestMode(appDataFlag);
                    }
                } else{
                    retCode = ErrorCode.INVALID_STATE;
                    Logger.error(logTag, "", key);
                }
			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String cspDomain = settings.getValue();
					if (!TextUtils.isEmpty(cspDomain)) {
						cspDomain = cspDomain.toLowerCase().replace("", "");
						int index = cspDomain.indexOf("");
						if (index != -1) {
							cspDomain = cspDomain.substring(index + 3);
						}
						if (!TextUtils.isEmpty(cspDomain)) {
							cspDomain = cspDomain.trim();
						}
					}
					ApiEndpoints.setCspDomain(cspDomain);
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String reportDomain = settings.getValue();
					if (!TextUtils.isEmpty(reportDomain)) {
						reportDomain = reportDomain.toLowerCase().replace("", "");
						int index = reportDomain.indexOf("");
						if (index != -1) {
							reportDomain = reportDomain.substring(index + 3);
						}
						if (!TextUtils.isEmpty(reportDomain)) {
							reportDomain = reportDomain.trim();
						}
					}
					ApiEndpoints.setReportDomain(reportDomain);
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }
			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String backendDomain = settings.getValue();
					if (!TextUtils.isEmpty(backendDomain)) {
						backendDomain = backendDomain.toLowerCase().replace("", "");
						int index = backendDomain.indexOf("");
						if (index != -1) {
							backendDomain = backendDomain.substring(index + 3);
						}
						if (!TextUtils.isEmpty(backendDomain)) {
							backendDomain = backendDomain.trim();
						}
					}
					ApiEndpoints.setBackendDomain(backendDomain);
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }
			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String deviceId = settings.getValue();
					if (!TextUtils.isEmpty(deviceId)) {
						SdkSettings.setDeviceId(deviceId);
					} else {
						retCode = ErrorCode.INVALID_ARGUMENT;
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String accessToken = settings.getValue();
					if (!TextUtils.isEmpty(accessToken)) {
						SdkSettings.setSessionToken(accessToken);
					} else {
						retCode = ErrorCode.INVALID_ARGUMENT;
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }
			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					SdkSettings.setProxyHost(settings.getValue());
				} else {
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String host = settings.getValue();
					if (!TextUtils.isEmpty(host)) {
						host = host.toLowerCase().replace("", "");
						int index = host.indexOf("");
						if (index != -1) {
							host = host.substring(index + 3);
						}
						if (!TextUtils.isEmpty(host)) {
							host = host.trim();
						}
					}
					SdkSettings.setHost(host, false);
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }
			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String port = settings.getValue();
					if (!TextUtils.isEmpty(port)) {
						try {
							SdkSettings.setPort(Integer.parseInt(port), false);
						} catch (NumberFormatException e) {
							retCode = ErrorCode.INVALID_ARGUMENT;
						}
					} else {
				    	Logger.error(logTag, "", key);
						retCode = ErrorCode.INVALID_ARGUMENT;
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String domain = settings.getValue();
					if (!TextUtils.isEmpty(domain)) {
						domain = domain.toLowerCase().replace("", "");
						int index = domain.indexOf("");
						if (index != -1) {
							domain = domain.substring(index + 3);
						}
						if (!TextUtils.isEmpty(domain)) {
							domain = domain.trim();
						}
					}
					SdkSettings.setHost(domain, true);
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String port = settings.getValue();
					if (!TextUtils.isEmpty(port)) {
						try {
							SdkSettings.setPort(Integer.parseInt(port), true);
						} catch (NumberFormatException e) {
							retCode = ErrorCode.INVALID_ARGUMENT;
						}
					} else {
				    	Logger.error(logTag, "", key);
						retCode = ErrorCode.INVALID_ARGUMENT;
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String domain = settings.getValue();
					if (!TextUtils.isEmpty(domain)) {
						domain = domain.toLowerCase().replace("", "");
						int index = domain.indexOf("");
						if (index != -1) {
							domain = domain.substring(index + 3);
						}
						if (!TextUtils.isEmpty(domain)) {
							domain = domain.trim();
						}
					}
					SdkSettings.setCspDomain(domain, false);
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String port = settings.getValue();
					if (!TextUtils.isEmpty(port)) {
						try {
							SdkSettings.setFallbackPort(Integer.parseInt(port), false);
						} catch (NumberFormatException e) {
							retCode = ErrorCode.INVALID_ARGUMENT;
						}
					} else {
				    	Logger.error(logTag, "", key);
						retCode = ErrorCode.INVALID_ARGUMENT;
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String domain = settings.getValue();
					if (!TextUtils.isEmpty(domain)) {
						domain = domain.toLowerCase().replace("", "");
						int index = domain.indexOf("");
						if (index != -1) {
							domain = domain.substring(index + 3);
						}
						if (!TextUtils.isEmpty(domain)) {
							domain = domain.trim();
						}
					}
					SdkSettings.setCspDomain(domain, true);
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String port = settings.getValue();
					if (!TextUtils.isEmpty(port)) {
						try {
							SdkSettings.setFallbackPort(Integer.parseInt(port), true);
						} catch (NumberFormatException e) {
							retCode = ErrorCode.INVALID_ARGUMENT;
						}
					} else {
				    	Logger.error(logTag, "", key);
						retCode = ErrorCode.INVALID_ARGUMENT;
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				int carrier;
				try {
					carrier = Integer.parseInt(settings.getValue());
				} catch (NumberFormatException e) {
					// out of range below, so refused as INVALID_ARGUMENT
					carrier = -1;
				}
				Utils.OperatorMode oldMode = Utils.getMode();

				// Only indexes from NONE up to TMOBILE are accepted
				if (carrier > Utils.OperatorMode.NONE.ordinal() - 1 && carrier <= Utils.OperatorMode.TMOBILE.ordinal()) {
					switch(carrier){
						case 1: Utils.setMode(Utils.OperatorMode.ATT); break;
						case 2: Utils.setMode(Utils.OperatorMode.ORANGE); break;
						case 3: Utils.setMode(Utils.OperatorMode.TMOBILE); break;
						default: Utils.setMode(Utils.OperatorMode.NONE); break;
					}

					if (SdkState.validateAction(SdkState.SdkAction.SIMULATION) == ErrorCode.NONE
							&& eligibilityManager != null && oldMode != Utils.getMode()) {
						eligibilityManager.updateStatsSession();
					}
				} else {
					retCode = ErrorCode.INVALID_ARGUMENT;
				}
			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String enabled = settings.getValue();
					if (!TextUtils.isEmpty(enabled)) {
						SdkSettings.setFeatureEnabled(Boolean.parseBoolean(enabled));
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_ARGUMENT;
			    }
			} else if (key.equals(Utils.decryptHexXor(""))) {
				// Accepted without effect
			} else if (key.equals(Utils.decryptHexXor(""))) {
				try {
					SdkSettings.setDevValue(Integer.parseInt(settings.getValue()));
				} catch (NumberFormatException e) {
					retCode = ErrorCode.INVALID_ARGUMENT;
				}
			} else if (key.equals(Utils.decryptHexXor(""))) {
				try {
					SdkSettings.setDevLimit(Integer.parseInt(settings.getValue()));
				} catch (NumberFormatException e) {
					retCode = ErrorCode.INVALID_ARGUMENT;
				}
			} else if (key.equals(Utils.decryptHexXor(""))) {
				SdkSettings.setClientId(settings.getValue());
			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String autoSponsorStr = settings.getValue();
					if (!TextUtils.isEmpty(autoSponsorStr)) {
						autoSponsorship = Boolean.parseBoolean(autoSponsorStr);
					} else {
				    	Logger.error(logTag, "", key);
						retCode = ErrorCode.INVALID_ARGUMENT;
					}
				} else{
					retCode = ErrorCode.INVALID_STATE;
				}

			} else if (key.equals(Utils.decryptHexXor(""))) {
				if(SdkState.isInitialized() && eligibilityManager != null){
					String refresh = settings.getValue();
					if (!TextUtils.isEmpty(refresh)) {
						boolean flag = Boolean.parseBoolean(refresh);
						if(flag){
		                    eligibilityManager.refreshVerifierState();
						}
					}
				}

			} else if (key.equals(Utils.decryptHexXor(""))) {
				boolean flag = Boolean.parseBoolean(settings.getValue());
				
				retCode = SdkState.validateAction(SdkState.SdkAction.USER_STATE);
				if(retCode == ErrorCode.NONE){
					if(eligibilityManager != null){
						eligibilityManager.sendSetUserSessionState(flag);
	                    retCode = ErrorCode.NONE;
					} else{
						retCode = ErrorCode.INVALID_STATE;
				    }
				}
			} else if(key.equals(Utils.decryptHexXor(""))){
				nativeSetIsAppDataSponsored(Boolean.parseBoolean(settings.getValue()));
                retCode = ErrorCode.NONE;

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String path = settings.getValue();
					if (!TextUtils.isEmpty(path)) {
						SdkSettings.setPath(path, false);
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else if (key.equals(Utils.decryptHexXor(""))) {
				retCode = SdkState.validateAction(SdkState.SdkAction.INITIALIZE);
				if(retCode == ErrorCode.NONE){
					String path = settings.getValue();
					if (!TextUtils.isEmpty(path)) {
						SdkSettings.setPath(path, true);
					}
				} else{
			    	Logger.error(logTag, "", key);
			    	retCode = ErrorCode.INVALID_STATE;
			    }

			} else {
		    	Logger.error(logTag, "", key);
		    	retCode = ErrorCode.INVALID_ARGUMENT;
			}
		}

        final long endTime = System.currentTimeMillis();

		Logger.info(logTag, "", retCode.toString());
		Logger.info(logTag, "", Utils.formatDuration(endTime - startTime));
		Logger.info(logTag, "", String.format(Utils.decryptHexXor(""), settingsKey == null ? null : Arrays.asList(settingsKey), retCode));
		
		return retCode;
	}

    /**
     * Method used to set the log level for the library and the native layer.
     * 
     * @param level log level
     * @return ErrorCode indicating the result of the invocation of this API.
     */
    private static ErrorCode setLogLevel(LogLevel level) {

        ErrorCode errorCode = ErrorCode.NONE;
        if (level != null) {
            Logger.setLogLevel(level);
            /* Set this value in the native layer */
            nativeSetLogLevel(level.ordinal());

	        Log.i(logTag, level + " " + Utils.decryptHexXor(""));
        } else {
            errorCode = ErrorCode.INVALID_ARGUMENT;
        }

        return errorCode;
    }

    /** Sends the session state to the eligibility manager if the proxy mode and environment allow it.
     * @param stoppedState transition state of zero rate session
     */
    private static void sendSponsorshipEvent(EligibilityManager.SessionState stoppedState){
    	final String environment = settings.getString(PreferenceStore.SettingKey.ENVIRONMENT_MODE);
    	boolean sendSignal = false;
	    final SdkSettings.ProxyMode mode = SdkSettings.getProxyMode();
	    switch(mode){
	    	case PRODUCTION: sendSignal = !TextUtils.isEmpty(environment) && !environment.toUpperCase(Locale.ENGLISH).equals(Utils.decryptHexXor("")); break;
	    	case SANDBOX: sendSignal = (!TextUtils.isEmpty(environment) && environment.toUpperCase(Locale.ENGLISH).equals(Utils.decryptHexXor(""))) ?  true : false; break;
	    	case ALWAYS: sendSignal = true; break;
			default: sendSignal = false; break;
	    }
	    
	    if(sendSignal){
		    eligibilityManager.sendSessionState(stoppedState);
	    }
    }

    /**
	 * Protected method used to start the sponsored session.
	 *
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	protected static ErrorCode startSponsorship(boolean forcedShutdown) {
        final long startTime = System.currentTimeMillis();

        ErrorCode status = SdkState.validateAction(SdkState.SdkAction.START_SPONSORSHIP);
		if (status == ErrorCode.NONE || forcedShutdown) {
			// Start
			status = eligibilityManager.startSponsoredSessionIfEligible();
			if(status == ErrorCode.NONE && !forcedShutdown){
                SdkState.setState(SdkState.SdkStage.START_SPONSORSHIP);
				sendSponsorshipEvent(EligibilityManager.SessionState.START);
	            Logger.info(logTag, "");
			} 
		}

        final long endTime = System.currentTimeMillis();
		Logger.info(logTag, "", Utils.formatDuration(endTime - startTime));

        return status;
	}

    /**
	 * Protected method used to stop the sponsored session.
	 *
	 * @return ErrorCode indicating the result of the invocation of this API.
	 */
	protected static ErrorCode stopSponsorship(boolean platformLevel, boolean forcedShutdown) {
        final long startTime = System.currentTimeMillis();

        ErrorCode status = SdkState.validateAction(SdkState.SdkAction.STOP_SPONSORSHIP);
		if (status== ErrorCode.NONE || forcedShutdown) {
			status = eligibilityManager.stopSponsoredSession(platformLevel, forcedShutdown);
			if(status == ErrorCode.NONE && !forcedShutdown){
                SdkState.setState(SdkState.SdkStage.STOP_SPONSORSHIP);
				sendSponsorshipEvent(EligibilityManager.SessionState.STOP);
		        Logger.info(logTag, "");

			}
		}

        final long endTime = System.currentTimeMillis();
		Logger.info(logTag, "", Utils.formatDuration(endTime - startTime));

        return status;
	}
}
