/*
 * Picks a featured image URL from a JSON config keyed by country and city. It falls back first to
 * the country's default list, then to the global default list, and prefixes the chosen relative
 * path with the base URL. fetchImages starts a fetch of the images JSON through WebApiClient,
 * using a downloader given this resolver and the location. buildImageUrl reads the config field,
 * so calling it while config is still null returns null.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.binding.Injector;
import app.core.util.Logger;

import com.meltario.freeway.android.endpoints.WebApiClient;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedImageUrlResolver {

    public interface ImageUrlCallback {
        void onUrlReady(String imageUrl);
    }

    private final String logTag = "FeaturedImageUrlDownloader";
    private final String imagesJsonUrl = "http://cdn.example/images.json";
    private final String baseUrl = "http://cdn.example/";
    private final String countryKey = "country";
    private final String defaultKey = "_default";

    JSONObject config = null;
    ImageUrlCallback listener;

    /**
     * Example: for country "X" and city "Y" the lookups are config.country.X.Y, then
     * config.country.X._default, then config._default. A hit of "a.jpg" returns the base URL
     * followed by "a.jpg". A null location or config skips every lookup and returns null.
     */
    final String buildImageUrl(LocationInfo locationInfo) {
        String imageUrl = null;
        if (config != null && locationInfo != null) {
            // try to get the country object
            if (config.has(countryKey)) {
                JSONObject countryObj = config.optJSONObject(countryKey);
                // try now to get city related images
                JSONObject cityObj = countryObj.optJSONObject(locationInfo.country);
                // A country missing from the config leaves cityObj null and drops straight to the
                // global default.
                if (cityObj != null) {
                    JSONArray imgPaths = cityObj.optJSONArray(locationInfo.city);
                    if (imgPaths != null && imgPaths.length() > 0) {
                        imageUrl = pickRandom(imgPaths);
                    }
                    if (TextUtils.isEmpty(imageUrl)) {
                        // if city images could not be found, we return country's default images
                        imgPaths = cityObj.optJSONArray(defaultKey);
                        imageUrl = pickRandom(imgPaths);
                    }
                }
            }
            // everything else has failed, so get app's default images
            if (TextUtils.isEmpty(imageUrl)) {
                JSONArray imgPaths = config.optJSONArray(defaultKey);
                imageUrl = pickRandom(imgPaths);
            }
        }
        if (!TextUtils.isEmpty(imageUrl))
            imageUrl = baseUrl + imageUrl;
        Logger.info(logTag, "Returning Url :: "+imageUrl);
        return imageUrl;
    }

    public void fetchImages(LocationInfo locationInfo) {

        try {
            PreferenceHelper prefHelper = Injector.get(PreferenceHelper.class);
            WebApiClient.fetchPage(new FeaturedImageUrlDownloader(this, null, null, null, true, locationInfo), imagesJsonUrl, new WebApiClient.RequestConfig(prefHelper, false, false), true);
        } catch (InterruptedException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Returns null for a null or empty array, so each fallback above can test the result with
     * TextUtils.isEmpty.
     */
    private String pickRandom(JSONArray imgPaths) {
        String pickedPath = null;

        if (imgPaths != null && imgPaths.length() > 0) {
            Random random = new Random();
            int randomIndex = random.nextInt(imgPaths.length());
            pickedPath = imgPaths.optString(randomIndex);
        }
        return pickedPath;
    }

    public void setListener(ImageUrlCallback listener) {
        this.listener = listener;
    }
}
