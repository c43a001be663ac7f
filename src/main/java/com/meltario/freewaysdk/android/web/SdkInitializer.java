/*
 * Drives SDK start-up on a dedicated HandlerThread and reports the outcome through a TaskCallback
 * on the thread that constructed it. initialize queues a START message and returns a Future whose
 * cancel sends STOP. MessageHandler turns START into startInitialization, which checks for
 * cancellation, runs the native hook, records web support and starts the eligibility check with an
 * InitializationCallback. Failure and completion paths set the SDK state and post a result through
 * ResultRunnable; RELEASE quits the worker looper.
 */
package com.meltario.freewaysdk.android.web;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.meltario.freewaysdk.android.ErrorCode;
import com.meltario.freewaysdk.android.EligibilityManager;
import com.meltario.freewaysdk.android.SponsorshipStatus;
import com.meltario.freewaysdk.android.TaskCallback;
import com.meltario.freewaysdk.android.base.DomainCacheManager;
import com.meltario.freewaysdk.android.base.PreferenceStore;
import com.meltario.freewaysdk.android.base.SdkConstants;
import com.meltario.freewaysdk.android.base.SdkEvent;
import com.meltario.freewaysdk.android.base.SdkState;
import com.meltario.freewaysdk.android.utils.Logger;
import com.meltario.freewaysdk.android.utils.Utils;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.binding.Injector;
import app.core.util.LogFormatter;
import app.core.util.LogFormatter.LogModule;

public class SdkInitializer {
	final static String logTag = LogFormatter.formatMessage( LogModule.SDK_LIB ,
		 Utils.decryptHexXor("") );
	final static String logPrefix = SdkConstants.prefix + TaskCallback.class.getSimpleName();
	/**
	 * Caches SdkEvent.values(), which copies the array on each call, so MessageHandler can map a
	 * message's ordinal back to an event without allocating.
	 */
	final static SdkEvent[] messageTypes = SdkEvent.values();
	final EligibilityManager eligibilityManager = Injector.get(EligibilityManager.class);
	/**
	 * Set by InitializationCallback when the eligibility check finishes; read by InitTask.cancel
	 * and startInitialization.
	 */
	boolean sdkInitialized;
	/**
	 * Static, so all instances share it; each constructor call overwrites it, and ResultRunnable
	 * measures elapsed time from it.
	 */
	static long startTime;
	private Context context;
	
	/**
	 * Carries the three start arguments in a Message's obj from initialize to the worker thread.
	 */
	class StartParams {
		final String primary;
		final String secondary;
		final String tertiary;
		
		public StartParams( String primary, String secondary, String tertiary ) {
			this.primary = primary;
			this.secondary = secondary;
			this.tertiary = tertiary;
		}
	}
	
	/**
	 * The Future returned by initialize; it tracks only cancellation and never waits for or
	 * carries a result.
	 */
	private class InitTask implements Future<Object> {
		
		private boolean cancelled;
		public boolean cancel( boolean mayInterruptIfRunning ) {
			Logger.error(logTag, "", "future task cancel request. mSdkInitiated = " + sdkInitialized);
			// After initialization has finished, cancel sends nothing and returns whatever
			// cancelled already held.
			if( sdkInitialized == false ){
				cancelled = true;
				handler.sendMessage(handler.obtainMessage(SdkEvent.STOP.ordinal()));
			}
			
			return cancelled;
		}
		/**
		 * Both get forms return null at once rather than blocking.
		 */
		public Object get() {
			return null;
		}
		public Object get( long timeout, TimeUnit unit ) { 
			return null; 
		}
		public boolean isCancelled() { 
			return cancelled; 
		}
		/**
		 * isDone becomes true only through cancellation, not when initialization completes.
		 */
		public boolean isDone() {
			return cancelled;
		}
	}
	
	public SdkInitializer( TaskCallback listener, long startTime, Context context ) {
		this.startTime = startTime;
		this.context = context;
		// getLooper waits for the started thread's looper, so start() must come before the Handler
		// is built on it.
		workerThread = new HandlerThread("Sdk-Intializer");
		workerThread.start();
		handler = new Handler( workerThread.getLooper(), messageCallback );
		// A no-argument Handler binds to the calling thread's Looper, so results come back on the
		// constructing thread, which must have a looper.
		mainHandler = new Handler( );
		initTask = new InitTask();
		this.listener = listener;
		domainCache = Injector.get(DomainCacheManager.class);
	}
	
	public void startInitialization( String primary, String secondary, String tertiary ) {
		// The domain cache is started even when the run ends early below.
		domainCache.start();
		// A cancel that landed before the worker reached START: report UNKNOWN without hooking or
		// checking eligibility.
		if ((initTask.isCancelled()) && (sdkInitialized == false)) {
			Logger.error(logTag, "", "start=> mDriverTask object has been canceled during initialization. So setting SDK State to UNIITIALIZED and sending errorCode in afterInitialization callback as UNKNOWN");
			SdkState.setState(SdkState.SdkStage.UNIITIALIZED);
			postResult( ErrorCode.UNKNOWN );
			return;
		}
		
		// hookCall and nativeIsWebSupported are native, so their library must be loaded before
		// START is handled, or UnsatisfiedLinkError is thrown.
		boolean hooked = hookCall();
		Logger.info( logTag, "", String.format( Utils.decryptHexXor(""), hooked ) );
		
		// If the hook fails, eligibility is stopped and RELEASE is queued before
		// UNSUPPORTED_DEVICE is posted, so the worker thread ends.
		if ( hooked == false  ) {
			Logger.error(logTag, "", "Native Call Hook failed. So setting SDK State to UNIITIALIZED and sending errorCode in afterInitialization callback as UNSUPPORTED_DEVICE");
			SdkState.setState(SdkState.SdkStage.UNIITIALIZED);
			eligibilityManager.stop( (SponsorshipStatus) null );
			handler.sendMessage( handler.obtainMessage(SdkEvent.RELEASE.ordinal() ) );
			postResult( ErrorCode.UNSUPPORTED_DEVICE );
			return;
		}

		SdkConstants.verifierRunning = nativeIsWebSupported();
		Logger.info(logTag, "", "" + SdkConstants.verifierRunning);
		// From here the result arrives asynchronously through InitializationCallback, which
		// finishes the run.
		eligibilityManager.initialize( new InitializationCallback( this ), primary, secondary, tertiary );
	}
	
	/**
	 * Packs the event ordinal into what and the parameters into obj; MessageHandler decodes both.
	 */
	public void sendMessage( SdkEvent messageType, StartParams params ) {
		Message message = handler.obtainMessage();
		message.what = messageType.ordinal();
		message.obj = params;
		handler.sendMessage( message );
	}
	
	/**
	 * Returns at once, and each call on this instance returns the same InitTask.
	 */
	public Future<?> initialize( String primary, String secondary, String tertiary ) {
		sendMessage( SdkEvent.START, new StartParams( primary, secondary, tertiary ) );
		return initTask;
	}
	
	/**
	 * Field initializers run before the constructor body wherever they appear, so messageCallback
	 * is already set when the constructor builds handler.
	 */
	final private Handler.Callback messageCallback = new MessageHandler( this );
	
	private final HandlerThread workerThread;
	final Handler handler;
	private Handler mainHandler;
	private final Future<?> initTask;
	final TaskCallback listener;
	private DomainCacheManager domainCache;
	private final PreferenceStore configManager = Injector.get(PreferenceStore.class);
	/**
	 * May be called from the worker thread; posting moves the listener callback onto the
	 * constructing thread.
	 */
	final void postResult( ErrorCode result ) {
		mainHandler.post( new ResultRunnable( this, result ) );
	}
	
	private native boolean hookCall();
	private native boolean nativeIsWebSupported();
}
