package com.meltario.freeway.android;

import android.content.Context;
import android.os.Handler;

import app.binding.Injector;
import app.binding.Observables;
import app.context.AppContext;
import app.core.util.CommonUtils;
import app.core.util.LogFormatter;
import app.core.util.Logger;

import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.endpoints.CatalogData;
import com.meltario.freeway.android.endpoints.WebApiClient;
import com.meltario.vpn.api.VpnBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * CatalogProvider requests the content catalog of product categories
 * and campaigns. It:
 * <ul>
 * <li>caches the results of the catalog in local files for faster 
 * retrieval on application restart</li>
 * <li>reports the catalog state to a status listener</li>
 * <li>posts its notifications to its handler</li>
 * </ul>
 */
public class CatalogManager2 {

	static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, "CatalogProvider");
	private final Observables.Value<CatalogManager.CatalogState> statusListener;
	private CatalogData.Category[] catalog;  /** the last public product catalog retrieved **/
	List<CatalogData.Campaign> campaigns;  /** the last public campaign catalog retrieved **/

	private PreferenceHelper settings;
	private PendingIdTracker locationCatalog;  /** stores location-centric campaign IDs. **/
	private LocationHelper storage;

	LocationClient catalogUpdater;

	private MetricsTracker analytics;  /** analytics interface **/
    final CatalogManager listener;
	private int writeCount = 0;

	private boolean shouldWriteResponse;  /** set to true to enable logging the raw API response **/

	/**
	 * Single worker thread: catalog parse tasks never overlap and run in submission order.
	 */
	Executor executor = Executors.newSingleThreadExecutor();

	private boolean catalogLoaded = false;
	/**
	 * Bound to the Looper of the constructing thread, so the constructor must run on a thread that
	 * has one.
	 */
	private final Handler handler = new Handler();

	Context context;

    /**
	 * CatalogProvider Constructor.
	 */
	public CatalogManager2(final Context context, Observables.Value<CatalogManager.CatalogState> statusListener, CatalogManager listener) {

		this.context = context;

		settings = Injector.get(PreferenceHelper.class);
		locationCatalog = Injector.get(PendingIdTracker.class);
		storage = Injector.get(LocationHelper.class);
		this.statusListener = statusListener;
        this.listener = listener;
	}

	/**
	 * Attempts to deserialize a list of campaigns from local cache.
	 * @return the last public catalog retrieved from the server.
	 */
	@SuppressWarnings("unchecked")
	private List<CatalogData.Campaign> readCampaignFile() {
		// Returns null when the file is absent, unreadable or holds another type, since every
		// exception is caught.
		final String filename = "campaign.dat";
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		List<CatalogData.Campaign> campaignList = null;
		try {
			// Checking existence first keeps a normal first launch from logging an exception.
			if (context.getFileStreamPath(filename).exists()) {
				fis = context.openFileInput(filename);
				ois = new ObjectInputStream(fis);
				campaignList = (List<CatalogData.Campaign>) ois.readObject();
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			// The object stream is closed before the file stream it wraps.
			CommonUtils.closeQuietly(ois);
			CommonUtils.closeQuietly(fis);
		}
		return campaignList;
	}

	/**
	 * Attempts to deserialize a tree of product categories from local cache.
	 * @return the last catalog retrieved from the server.
	 */
	private CatalogData.Category[] readCatalogFile() {
		final String filename = "catalog.dat";
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		CatalogData.Category[] cats = null;
		try {
			if (context.getFileStreamPath(filename).exists()) {
				fis = context.openFileInput(filename);
				ois = new ObjectInputStream(fis);
				cats = (CatalogData.Category[]) ois.readObject();
			}
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			CommonUtils.closeQuietly(ois);
			CommonUtils.closeQuietly(fis);
		}
		return cats;
	}

	/**
	 * Returns the tracker of location-based campaign IDs.
	 */
	public PendingIdTracker getLocationCatalog() {
		return locationCatalog;
	}

	/**
	 * Accessor method for the stored server timestamp.
	 */
	public long getServerTime() {
		return settings.getLong(PreferenceHelper.PrefKey.CURRENT_SERVER_TIME, true);
	}

	/**
	 * Public getter method for the handler created on the thread
	 * that constructed this object.
	 * @return {@link Handler} callback handler of this object
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Must run before requestContentCatalog, because ContentCatalogCallback uses catalogUpdater.
	 */
	public void init() {
		analytics = Injector.get(MetricsTracker.class);
		catalogUpdater = Injector.get(LocationClient.class);

		// read any catalog stored on local disk
		CatalogData.Category[] cats = readCatalogFile();
		// Assigned directly, so a campaign list read from disk stays even when the categories file
		// failed.
		campaigns = readCampaignFile();

		// Only a complete cache counts as loaded. With the categories missing, catalog becomes the
		// empty array. With only campaigns missing, catalog stays unset until getCatalog fills it.
		if (null != cats && null != campaigns) {
			catalog = cats;

			listener.onRefreshTick(handler);
		} else {
			if (null == cats)
				catalog = CatalogData.EMPTY_CATEGORY_ARRAY;
			if (null == campaigns)
				campaigns = Collections.synchronizedList(new ArrayList<CatalogData.Campaign>());

			// Without a usable cache, the last update time is cleared and the location catalog is
			// turned off.
			settings.storeString(PreferenceHelper.PrefKey.LAST_CATALOG_UPDATE_TIME, null, true);
			settings.setBoolean(PreferenceHelper.PrefKey.ENABLE_LOCATION_CATALOG, false, true);

			/*
			  The cached catalog could not be read from disk:
			  report the catalog as not available.
			 */
			notifyStatus(CatalogManager.CatalogState.NOT_AVAILABLE, CatalogManager.LoadState.FILE_LOAD_FAILED);
		}
		// Response logging is on by default when the preference is unset.
		shouldWriteResponse = settings.getBooleanValue(PreferenceHelper.PrefKey.IS_NEEDED_TO_WRITE_CATALOG_RESPONSE, true);
		VpnBase.setBypassEnabled(shouldWriteResponse);
		VpnBase.setCarrierId("catalogresponsefile.txt");
	}

	public boolean hasCampaigns() {
		// getCampaigns never returns null, so this is safe before init.
		return getCampaigns().size() > 0;
	}

	public boolean isCatalogLoaded() { return catalogLoaded; }

	/**
	 * A tick of the refresh timer: requests the catalog.
	 */
	public void handleUpdate() {
		requestContentCatalog();
	}

	/**
	 * Sends the "getContentCatalog" API call. The response
	 * to this call is passed into a ContentCatalogCallback.
	 */
	public void requestContentCatalog() {
		Logger.info(logTag, "getContentCatalog api call");
		listener.onRequestStarted();
		final long startTime = System.currentTimeMillis();
		AppUtils.logApiTiming(0, startTime, "getContentCatalog");

		try {
			LocationInfo activeLocation = WeatherManager.getInstance().getWeatherInfo();
			String country = null;
			boolean sendLocation = false;
			// Country and location are sent only when weather info exists. The location flag also
			// requires weather support.
			if (null != activeLocation) {
				country = activeLocation.country;
				sendLocation = WeatherManager.getInstance().isWeatherSupported();
			}
			// With no current activity the dialog helper is passed as null.
			WebApiClient.sendWithContext(new ContentCatalogCallback(this, handler,
							(BaseFreewayApplication2.currentActivity !=null)?BaseFreewayApplication2.currentActivity.dialogManager:null,
							BaseFreewayApplication2.currentActivity,
							true, startTime), AppContext.getContext(),
					false, new WebApiClient.RequestConfig(settings, true, false), sendLocation, country, true);



		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the local disk cache and deletes the catalog and campaign dat files
	 */
	protected void clearCache() {
		// delete the catalog.dat and campaign.dat files
		File catalog = context.getFileStreamPath("catalog.dat");
		// Delete results are ignored. A file that cannot be deleted is read again by the next
		// init.
		if (catalog.exists()) catalog.delete();

		File campaign = context.getFileStreamPath("campaign.dat");
		if (campaign.exists()) campaign.delete();

		// Reset to empty values rather than null, so the getters need no lazy fill.
		this.catalog = CatalogData.EMPTY_CATEGORY_ARRAY;
		this.campaigns = Collections.synchronizedList(new ArrayList<CatalogData.Campaign>());

		// report the catalog as not initiated
		notifyStatus(CatalogManager.CatalogState.NOT_AVAILABLE, CatalogManager.LoadState.NOT_INITIATED);
	}

	/**
	 * Returns the list of public campaigns, creating an empty one if needed.
	 */
	public List<CatalogData.Campaign> getCampaigns() {
		// Lazily creates a synchronized empty list, so callers never get null.
		if (campaigns == null)
			campaigns = Collections.synchronizedList(new ArrayList<CatalogData.Campaign>());
		return campaigns;
	}

	/**
	 * Returns local storage for the most recent retrieved tree of product categories.
	 */
	public CatalogData.Category[] getCatalog() {
		if (this.catalog == null)
			this.catalog = CatalogData.EMPTY_CATEGORY_ARRAY;
		return catalog;
	}

	/**
	 * Attempts to serialize a tree of product categories to local storage.
	 */
	private boolean writeCatalogFile(CatalogData.Category[] cats) {
		final String filename = "catalog.dat";
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces the previous file contents.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(cats);
			return true;
		} catch (Exception exp) {
			Logger.logException(exp);
		} finally {
			CommonUtils.closeQuietly(oos);
			CommonUtils.closeQuietly(fos);
		}
		return false;
	}

	/**
	 * Attempts to serialize a list of campaigns to local storage.
	 */
	private boolean writeCampaignFile(List<CatalogData.Campaign> campaigns) {
		final String filename = "campaign.dat";
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(campaigns);
			return true;
		} catch (Exception exp) {
			Logger.logException(exp);
		} finally {
			CommonUtils.closeQuietly(oos);
			CommonUtils.closeQuietly(fos);
		}
		return false;
	}

	public void notifyStatus(CatalogManager.CatalogState state, CatalogManager.LoadState main) {
		// The reason is stored on the state object itself. A null main keeps whatever reason it
		// held before.
		if (null != main) state.setReason(main);
		statusListener.set(state);
	}

	/**
	 * Applies the result of a catalog request:
	 * <ol><li>Updates the listener options from the parsed data;
	 * <li>On success caches the categories and campaigns, on failure disables the location catalog</ol>
     * @param data - Result of campaign catalog parsing, may be null
     * @param failed - true when the catalog request failed
     */
	final void applyCatalog(final CatalogData data, boolean failed) {
		// Set even when the request failed, so "loaded" means a request completed, not that data
		// arrived.
		catalogLoaded = true;
        //if parsing failed, won't be any updates, let options tell it as well as we can
        listener.setPreferTimeSort(null != data && data.hasOrder());
		listener.setPermissionGranted(null != data && data.hasSubscriptions());
		// With no data, null lists are passed to the listener.
		listener.setOperatorCampaigns(null != data ? data.getCompletedSubscriptions() : null);
		listener.setOperatorIds(null != data ? data.getAvailableRewardIds() : null);
		listener.setExcludedIds(null != data ? data.getEligibleCampaignIds() : null);

        if (failed) {
            settings.setBoolean(PreferenceHelper.PrefKey.ENABLE_LOCATION_CATALOG, false, true);
			handler.post(new NetworkFailureNotifier(this));
		} else {
            // The cache changes only when categories and campaigns are both present. Otherwise the
            // previous catalog stays.
            if (null != data && null != data.getCategories() && null != data.getCampaigns()) {
				catalog = data.getCategories();
				campaigns = data.getCampaigns();

				// The campaign file is written only if the catalog write succeeded. The update
				// time is stamped only when both succeed.
				if (writeCatalogFile(catalog) && writeCampaignFile(campaigns)) {
					settings.storeString(PreferenceHelper.PrefKey.LAST_CATALOG_UPDATE_TIME, AppUtils.getCurrentTimestamp(), true);
				} else {
					settings.storeString(PreferenceHelper.PrefKey.LAST_CATALOG_UPDATE_TIME, null, true);
				}
            }
            if (shouldWriteResponse)
                handler.post(new CampaignsSizeToast(this));

            listener.onRefreshTick(handler);
        }

		// Posted after any failure notifier, so on the handler thread it runs after it.
		handler.post(new CatalogLoadTask(this));

        // Refreshing stays on only after a successful apply.
        listener.setRefreshing(failed == false);
        StatusTracker.getInstance().setDirty(true);
	}

	public boolean setLoaded(boolean loaded) {
		this.catalogLoaded = loaded;
		return this.catalogLoaded;
	}
	
	/**
	 * Updates the location-based campaign IDs from the parsed catalog.
	 */
	void updateLocation(CatalogData results) {
		// Both pending ID sets are replaced together from the same parse result.
		if (results != null && locationCatalog != null) {
			locationCatalog.replaceIds(true, results.getPendingIds(true));
			locationCatalog.replaceIds(false, results.getPendingIds(false));
		}
	}

	/**
	 * Write API response to the storage
	 */
	public void logResponse(String body) {
		if (shouldWriteResponse) {
			String pathToUse = CommonUtils.getStorageDirectoryPath();
			// Without a storage directory nothing is written.
			if (pathToUse == null) return;		// no place to write API response

			try {
				File res = new File(pathToUse + "/" + "catalogresponsefile.txt");

				if (!res.isFile()) {
					// Create new file
					res.createNewFile();
				} else if (writeCount > 20) {
					// Restart the file
					writeCount = 0;
					res.delete();
					res.createNewFile();
				}

				//write the bytes in the file
				FileOutputStream fos = new FileOutputStream(res, true);
				PrintWriter pw = new PrintWriter(fos);
				pw.println("********************************************************************");
				pw.println(body);
				pw.flush();
				pw.close();
				fos.close();
				writeCount++;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.info(logTag, "******* File not found. Did you add a WRITE_EXTERNAL_STORAGE permission to the   manifest?");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns catalog JSON into CatalogData and reports catalog events.
	 */
	public interface CatalogListener extends Injector.Component {
		CatalogData parse2(JSONObject json, Context ctx);
		void onEvent(int type, int size, long timestamp, String errorCode);
	}
}
