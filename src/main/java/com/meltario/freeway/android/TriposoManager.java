/*
 * Fetches nearby points of interest from a remote highlights API as the user moves, and lets the
 * UI narrow them by name. Location callbacks call fetchHighlights on the first fix and after a
 * move of at least 1000 m. The request goes through WebApiClient with a TriposoCallback, which
 * fills highlightsStore and clears fetching. getHighlights only shows new data after filterByQuery
 * copies it from the parser into the highlights list. The single instance is created lazily with
 * double-checked locking.
 */
package com.meltario.freeway.android;

import android.location.Location;
import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.Logger;

import com.meltario.freeway.android.endpoints.WebApiClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TriposoManager implements LocationClient.LocationListener2 {

  private static String urlTemplate = "https://www.triposo.com/api/20180507/local_highlights.json?account=%s&token=%s&tag_labels=";
  /**
   * volatile so the double-checked locking in getInstance hands other threads a fully constructed
   * instance.
   */
  public static volatile TriposoManager instance;
  private final long minMoveMeters = 1000;
  private final String apiToken;
  private final String logTag = "TriposoHandler";
  /**
   * Pipe-separated tag labels, URL-encoded once and appended straight after tag_labels= in the
   * request URL.
   */
  private String tagFilter = URLEncoder.encode("do|free_tours|amusementparks|museums|citypass|tickets");
  private int maxDistance = 5000;
  boolean loaded = false;
  /**
   * Set by fetchHighlights and cleared by the callback on every outcome, or here on an early exit.
   * It keeps a second request from starting while one is in flight.
   */
  boolean fetching = false;
  private List<TriposoResponseParser.Poi> highlights = new ArrayList<>();
  private PreferenceHelper settings;
  private LocationClient locationProvider;
  TriposoResponseParser highlightsStore;
  private Location lastLocation;
  private String lastQuery;

  /**
   * Initializes TRIPOSO API client.
   */
  private TriposoManager() {
    settings = Injector.get(PreferenceHelper.class);
    locationProvider = Injector.get(LocationClient.class);
    highlightsStore = new TriposoResponseParser();
    apiToken = resolveApiToken();
  }

  public static TriposoManager getInstance() {
    if (instance == null) {
      synchronized (TriposoManager.class) {
        if (instance == null) {
          instance = new TriposoManager();
        }
      }
    }
    return instance;
  }

  /**
   * Gets token by state of environment.
   *
   * @return API token string.
   */
  private String resolveApiToken() {
    // The production environment gets the first token; any other environment gets the test token.
    String apiToken = "YOUR_TRIPOSO_API_TOKEN";
    if (!EnvironmentManager.isProduction()) {
      apiToken = "YOUR_TRIPOSO_TEST_API_TOKEN";
    }
    return apiToken;
  }

  private LocationInfo getLocationData() {
    return AppUtils.getLocationInfo(settings, locationProvider);
  }

  @Override
  public void onLocationConnected() {
    // The last known location goes through the same movement check as any update, so the first fix
    // after connecting can start a fetch.
    onLocationUpdate(locationProvider.getLastLocation());
  }

  /**
   * Sends at most one request at a time. fetching is set before the location lookup and reset on
   * each early exit: no location, a latitude or longitude of -1, or an interrupted send. Otherwise
   * it stays set until the callback clears it.
   */
  public void fetchHighlights() {
    // We won't refetch if already in process of fetching.
    if (fetching) {
      return;
    }
    fetching = true;

    // Get the last known location for the user's current position.
    LocationInfo locationInfo = getLocationData();
    if (locationInfo == null || locationInfo.latitude == -1 || locationInfo.longitude == -1) {
      fetching = false;
      Logger.info(logTag, "Unable to fetch location, hence not hitting triposo api.");
      return;
    }

    String url = buildHighlightsUrl(locationInfo);
    // The token is masked before the URL is logged.
    Logger.info(logTag, "URL :: " + url.replace(apiToken, "****"));

    try {
      TriposoCallback requestCb = new TriposoCallback(this, null, null, null, true);
      WebApiClient.fetchUrl(requestCb, url, new WebApiClient.RequestConfig(settings, false, false), true);
    } catch (InterruptedException e) {
      fetching = false;
      e.printStackTrace();
    }
  }

  public List<TriposoResponseParser.Poi> getHighlights() {
    return highlights;
  }

  public void startLocationUpdates() {
    locationProvider.addListener(this);
  }

  public void stopLocationUpdates() {
    locationProvider.removeListener(this);
  }

  /**
   * Re-filters only when the query is empty or differs from the last one; repeating the same
   * non-empty query leaves highlights as they are. Example: query "Mus" against names "City
   * Museum" and "Zoo" keeps only "City Museum", since the match ignores case.
   */
  public void filterByQuery(final String query) {
    if (TextUtils.isEmpty(query) || !TextUtils.equals(lastQuery, query)) {
      lastQuery = query;
      int totalRecord = highlightsStore.getPois().size();
      if (totalRecord == 0) {
        // With no records, lastQuery is reset so the same query is filtered again once data
        // arrives.
        lastQuery = null;
      }
      if (TextUtils.isEmpty(query) || totalRecord == 0) {
        // An empty query or an empty result publishes the parser's full list itself rather than a
        // copy.
        highlights = highlightsStore.getPois();
        return;
      }
      // Filtering removes items from a copy, so the parser's own list keeps every record.
      List<TriposoResponseParser.Poi> filterList = new ArrayList<>(highlightsStore.getPois());
      // filtering highlight records with query
      Iterator<TriposoResponseParser.Poi> itr = filterList.iterator();
      while (itr.hasNext()) {
        TriposoResponseParser.Poi poi = itr.next();
        // The lowercased query is matched against the lowercased name. Null entries and entries
        // without a name are kept.
        if (poi != null && poi.getName() != null && !poi.getName().toLowerCase().contains(query.toLowerCase())) {
          itr.remove();
        }
      }
      highlights = filterList;
    }
  }

  /**
   * Fills the account and token into the template, then appends the encoded tags, the radius and
   * the coordinates. Example: radius 5000 at latitude 48.1, longitude 11.5 ends the URL with
   * tag_labels=<tags>&max_distance=5000&latitude=48.1&longitude=11.5.
   */
  private String buildHighlightsUrl(LocationInfo locData) {
    String account = "YOUR_TRIPOSO_ACCOUNT_ID";
    urlTemplate = String.format(urlTemplate, account, apiToken);
    String paramTemplate = "&max_distance=%s&latitude=%s&longitude=%s";
    String params = tagFilter + String.format(paramTemplate, maxDistance, locData.latitude, locData.longitude);
    return urlTemplate + params;
  }

  /**
   * The first non-null location starts a fetch. After that, the distance from the previous
   * non-null location is truncated to whole metres and must reach minMoveMeters, so 999.8 m
   * becomes 999 and is skipped, while 1200 m fetches. lastLocation changes on every non-null
   * update, not only on fetches, and null locations never replace it.
   */
  @Override
  public void onLocationUpdate(Location location) {
    // Skip update if we didn't move enough and skip this if no previous movent location was set.
    if (lastLocation == null) {
      Logger.info(logTag, "onLocationUpdate=> previous location is null and " +
          "current location is null: " + (location == null));
      if (location != null) {
        fetchHighlights();
      }
    } else if (location != null) {
      int distance = (int) lastLocation.distanceTo(location);
      Logger.info(logTag, String.format("previous lat/long = [%s/%s], " +
              "current lat/long = [%s/%s], distance between two in meter: %s",
          lastLocation.getLatitude(), lastLocation.getLongitude(), location.getLatitude(),
          location.getLongitude(), distance));
      if (distance >= minMoveMeters) {
        fetchHighlights();
      }
    }
    if (location != null) {
      lastLocation = location;
    }
  }

  /**
   * The connection-state and settings callbacks below are empty; only connecting and location
   * updates lead to a fetch.
   */
  @Override
  public void onLocationConnecting() {
    // not used
  }

  @Override
  public void onSettingDisabled() {
    // not used
  }

  @Override
  public void onLocationSuspended() {
    // not used
  }

  @Override
  public void onSettingEnabled() {
    // not used
  }

  @Override
  public void onLocationDisconnected() {
    // not used
  }

  @Override
  public void onLocationConnectionFailed() {
    // not used
  }

  @Override
  public void onSettingNotAvailable() {
    // not used
  }
}
