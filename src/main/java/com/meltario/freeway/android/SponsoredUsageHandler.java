/*
 * Tracks sponsored data usage and duration per offer for the current user, stored as JSON in
 * preferences under a map keyed by user id. init must run first, because it creates the
 * single-thread executor and looks up the settings and catalog helpers used elsewhere. startLoad
 * then reads the stored map, or migrates an older single-user record, and points stats at this
 * user's entry. Usage callbacks from VpnBase are queued onto the executor. Duration updates and
 * new offer entries change stats while locked on it, then write the whole map back through
 * saveStats.
 */
package com.meltario.freeway.android;

import android.content.Context;
import android.text.TextUtils;

import app.binding.Injector;
import app.binding.Observables;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.analytics.MetricsTracker.EventField;
import com.meltario.freeway.android.analytics.MetricsTracker.NetworkType;
import com.meltario.vpn.api.VpnBase;
import com.meltario.vpn.cache.ExhaustedEvent;
import com.meltario.vpn.cache.UsageListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsoredUsageHandler implements UsageListener 
{
	static final String tag = LogFormatter.formatMessage( LogFormatter.LogModule.SPON_LIB, "SponsoredUsageHandler" );
	
	
	//stats of the current user ([offerKey] -> [stats])
	JSONObject stats;
	CatalogManager provider;
	Observables.ValueObserver<CatalogManager.CatalogState> listener = new StateChangeListener( this );
	
	//all data across all known users ([userId] -> [stats])
	private JSONObject sponsoredStats;
	
	private Context context;
	private PreferenceHelper settings;
	private ExecutorService executor;


	/**
	 * The executor has one thread, so the sync task runs after anything already queued and never
	 * alongside an accumulation task.
	 */
	final void scheduleLoad()
	{executor.submit( new UsageSyncTask( this ) );}
	
	
	private void loadStats() throws JSONException 
	{
		// The id is read first because entries in the all-users map are keyed by it.
		final String id = settings.getStringValue( PreferenceHelper.PrefKey.APP_USER_ID, true );
		
		Logger.info( tag, "loading sponsored stats for: " + id );
		
		final String rawStats = settings.getStringValue( PreferenceHelper.PrefKey.SPONSORED_STATS, true );
		
		JSONObject allStats = new JSONObject();
		JSONObject userStats = null;
		
		// The newer all-users map takes priority. Only when it is empty is the older record read,
		// taken as this user's stats and then cleared; the storeStats call below moves it into the
		// new map, so the migration happens once.
		if ( ! TextUtils.isEmpty( rawStats ) )
		{
			Logger.info( tag, "loading new stats data: " + rawStats );
			
			allStats = new JSONObject( rawStats );	
			// With no entry for this id, userStats stays null and the user is handled as new
			// below.
			userStats = allStats.optJSONObject( id );
		}
		else
		{
			final String oldRawStats = settings.getStringValue( PreferenceHelper.PrefKey.CAMPAIGN_SPONSORED_USAGE, true );
		
			if ( ! TextUtils.isEmpty( oldRawStats ) )
			{
				Logger.info( tag, "loading old stats data to backup in new: " + oldRawStats );
				
				userStats = new JSONObject( oldRawStats );	
				
				settings.storeString( PreferenceHelper.PrefKey.CAMPAIGN_SPONSORED_USAGE, null, true );
			}
		}
		
		// A new user gets an empty entry saved at once and a sync task queued. Callback
		// registration with VpnBase happens only when stats already existed.
		if ( userStats == null )
		{
			//no stats stored for this user yet
			storeStats( id, allStats, new JSONObject() );
			
			scheduleLoad();
		}
		else
		{
			//stats found, listen for usage updates
			storeStats( id, allStats, userStats );
		
			VpnBase.registerDataCallback( this );
		}
	}

	
	public void startLoad()
	{
		try
		{
			loadStats();
		}
		catch ( JSONException e ) 
		{
			// On malformed JSON, loading stops and stats falls back to an empty map.
			e.printStackTrace();
			
			// If parsing failed before storeStats, stats would be null and the getters that skip a
			// null check would throw, so an empty map is put in place. sponsoredStats is
			// untouched, so if no earlier load succeeded, saveStats writes nothing.
			if ( this.stats == null )
			{
				this.stats = new JSONObject();
			}
		}
	}

	
	public void saveStats() 
	{
		// Writes the whole all-users map. That map holds the same stats object as this user's
		// entry, so changes to stats are saved without copying.
		if ( this.sponsoredStats != null )
		{
			this.settings.storeString( PreferenceHelper.PrefKey.SPONSORED_STATS, this.sponsoredStats.toString(), true );
		}
	}

	
	/**
	 * Callbacks are removed before the final save, so no new usage task is queued by this handler
	 * afterwards.
	 */
	public void unregister()
	{
		VpnBase.unregisterDataCallback( this );
		
		saveStats();
	}
	
	
	public void init( Context context )
	{
		this.context = context;
		this.executor = Executors.newSingleThreadExecutor();
		this.settings = Injector.get(PreferenceHelper.class);
		this.provider = Injector.get(CatalogManager.class);
	}
	
	
	public long getTotalDuration( String offerKey )
	{
		final JSONObject offer = this.stats.optJSONObject( offerKey );
		final long duration = ( offer != null ? offer.optLong( EventField.totalSponDur.toString() ) : 0 );
	
		Logger.info( tag, offerKey + " totalSponModeDuration: " + duration );
	
		return duration;
	}

	
	public void ensureOfferEntry( String offerKey )
	{
		if ( ! TextUtils.isEmpty( offerKey ) && 
			this.stats.optJSONObject( offerKey ) == null )
		{
			Logger.info( tag, "Offerkey: " + offerKey + " not found in sponsored json object so creating new" );
			
			try
			{
				// The lookup is repeated inside the lock so two callers that both passed the first
				// check cannot both create the entry. A new entry starts with all six counters at
				// zero.
				synchronized ( this.stats )
				{
					if ( this.stats.optJSONObject( offerKey ) != null )
					{
						return;
					}
					
					JSONObject offer = new JSONObject();
				
					offer.put( EventField.totalSponUsage.toString(), 0 );
					offer.put( EventField.totalSponDur.toString(), 0 );
					
					offer.put( SponsoredKey.wwan_spon_usage.toString(), 0 );
					offer.put( SponsoredKey.wlan_spon_usage.toString(), 0 );
					offer.put( SponsoredKey.wwan_spon_duration.toString(), 0 );
					offer.put( SponsoredKey.wlan_spon_duration.toString(), 0 );
					
					this.stats.put( offerKey, offer );
					
					saveStats();
				}
			} 
			catch ( JSONException e ) 
			{ 
				e.printStackTrace(); 
			}
		}
	}

	/**
	 * The user's object goes into the map before both fields are set, so sponsoredStats and stats
	 * share one instance. The map is then saved straight away.
	 */
	private void storeStats( String id, JSONObject allStats, JSONObject userStats ) throws JSONException
	{
		allStats.put( id, userStats );
		
		this.sponsoredStats = allStats;
		this.stats = userStats;
		
		saveStats();
	}


	public long getModeDuration( String offerKey, NetworkType networkType )
	{
		final JSONObject offer = this.stats.optJSONObject( offerKey );
		// WLAN_SPON selects the wlan duration key; every other network type reads the wwan one. A
		// missing offer or key yields 0.
		final long duration = ( offer != null ? offer.optLong( ( networkType == NetworkType.WLAN_SPON ? SponsoredKey.wlan_spon_duration : SponsoredKey.wwan_spon_duration ).toString() ) : 0 );

		Logger.info( tag, offerKey + " totalSponModeDuration: " + duration + " connection_type: " + networkType.toString() );

		return duration;
	}
	
	
	public long getTotalConsumedData( String offerKey )
	{
		// Unlike the other getters, this one also handles a null stats and returns 0.
		final JSONObject offer = ( this.stats != null ? this.stats.optJSONObject( offerKey ) : null );
		
		if ( offer == null )
		{
			return 0;
		}
		else
		{
			final long usage = offer.optLong( EventField.totalSponUsage.toString() );
			
			Logger.info( tag, offerKey + " totalConsumedData: " + usage );
			
			return usage;
		}
	}

	
	public long getModeConsumedData( String offerKey, NetworkType networkType )
	{
		final JSONObject offer = this.stats.optJSONObject( offerKey );
		
		if ( offer == null )
		{
			return 0;
		}
		else
		{
			final long usage = offer.optLong( ( networkType == NetworkType.WLAN_SPON ? SponsoredKey.wlan_spon_usage : SponsoredKey.wwan_spon_usage ).toString() );

			Logger.info( tag, offerKey + " totalModeConsumedData: " + usage );

			return usage;
		}
	}

	
	@Override
	public void onConsumedDataUpdated( JSONObject data )
	{
	
	}

	
	@Override
	public void onDataUpdated( String group, final int code, final long usage )
	{
		// Accumulation is queued on the executor instead of running on the callback thread. group,
		// usage and code are passed on as received.
		this.executor.submit( new UsageAccumulationTask( this, group, usage, code ) );
	}

	
	@Override
	public void onDataExhausted( ExhaustedEvent data )
	{
	
	}
	
	
	public void addDuration( String offerKey, NetworkType networkType, final long duration ) throws JSONException
	{
		// Adds the same duration to the offer's total and to its per-mode counter, creating the
		// offer if it is absent; missing counters count as 0. Example: total 100 and wwan 40, plus
		// 25 on a non-WLAN type, gives total 125 and wwan 65.
		synchronized ( this.stats )
		{
			JSONObject offer = this.stats.optJSONObject( offerKey );
			
			if ( offer == null )
			{
				offer = new JSONObject();
				
				this.stats.put( offerKey, offer );		
			}
			
			final long 	totalDuration = offer.optLong( EventField.totalSponDur.toString() ) + duration;
		
			offer.put( EventField.totalSponDur.toString() , totalDuration );
			
			final String modeKey = ( networkType == NetworkType.WLAN_SPON ? SponsoredKey.wlan_spon_duration.toString() : SponsoredKey.wwan_spon_duration.toString() );
			final long	 usage = offer.optLong( modeKey ) + duration;
			
			offer.put( modeKey, usage );
			
			saveStats();
		}
	}

	
	/**
	 * The constants serve as JSON keys through their default toString. Renaming one changes the
	 * stored key, and values saved under the old name are no longer read.
	 */
	enum SponsoredKey
	{
		wwan_spon_usage,
		wlan_spon_usage,
		wwan_spon_duration,
		wlan_spon_duration
	}
}
