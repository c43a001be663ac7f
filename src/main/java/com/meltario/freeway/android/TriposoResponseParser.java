/*
 * Turns a points-of-interest JSON response into lists of Poi and PoiDivision objects. parse
 * empties both lists, reads the first object of the "results" array, and builds one PoiDivision
 * per "poi_division" entry and one Poi per "pois" entry. Each Poi builds its own Image and
 * Attribution children, picks a preferred attribution and formats its distance text while it is
 * being constructed. Results are kept in the parser instance and replaced on the next parse, so a
 * list returned by getPois changes when parse runs again. The nested classes are inner classes, so
 * each object belongs to the parser that created it.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.core.util.Logger;
import app.resources.ResourceIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TriposoResponseParser
{
    private final String logTag = "TriposoResponseParser";
    private List<Poi> pois = new ArrayList();
    private List<PoiDivision> poiDivisions = new ArrayList();

    public void parse(JSONObject paramJSONObject)
    {
        // Clearing first means a response without results leaves both lists empty instead of
        // keeping the previous call's data.
        this.pois.clear();
        this.poiDivisions.clear();
        Logger.info("TriposoResponseParser", "Triposo Response :: " + paramJSONObject);
        JSONArray localResults = paramJSONObject.optJSONArray("results");
        // Only the first element of "results" is read; a missing array, an empty one or a
        // non-object first element ends parsing with empty lists.
        JSONObject localJSONObject = localResults == null ? null : localResults.optJSONObject(0);
        if (localJSONObject == null)
            return;
        JSONArray localJSONArray2;
        // Divisions and points are read independently, so a result may carry either key, both keys
        // or neither.
        if (localJSONObject.has("poi_division"))
        {
            JSONArray localJSONArray1 = localJSONObject.optJSONArray("poi_division");
            for (int j = 0; j < localJSONArray1.length(); j++)
            {
                PoiDivision localPoiDivision = new PoiDivision(localJSONArray1.optJSONObject(j));
                this.poiDivisions.add(localPoiDivision);
            }
        }
        if (localJSONObject.has("pois"))
        {
            localJSONArray2 = localJSONObject.optJSONArray("pois");
            // Points keep the order of the response array.
            for (int i = 0; i < localJSONArray2.length(); i++)
            {
                Poi localPoi = new Poi(localJSONArray2.optJSONObject(i));
                this.pois.add(localPoi);
            }
        }
    }

    public List<Poi> getPois()
    {
        // Returns the list itself, not a copy, so the next parse clears and refills it.
        return this.pois;
    }

    /**
     * Holds one credit source of a point; Poi matches sourceId against its preferred sources, and
     * getUrl exposes the link.
     */
    public class Attribution
            implements Serializable
    {
        private String sourceId;
        private String url;

        public Attribution(JSONObject paramJSONObject)
        {
            // optString yields an empty string for a missing key, so an attribution without a
            // source_id never matches a preferred source.
            this.sourceId = paramJSONObject.optString("source_id");
            this.url = paramJSONObject.optString("url");
        }

        public String getUrl()
        {
            return this.url;
        }
    }

    /**
     * Holds one picture of a point: its caption, credit and license text, plus the height, width,
     * byte size and URL of its thumbnail, original and medium sizes.
     */
    public class Image
            implements Serializable
    {
        private String attributionFormat;
        private String attributionLink;
        private String attributionText;
        private String caption;
        private String license;
        private String licenseLink;
        private String licenseText;
        private int mediumHeight;
        private long mediumBytes;
        private String mediumUrl;
        private int mediumWidth;
        private String originalUrl;
        private long originalBytes;
        private String owner;
        private String ownerUrl;
        private int originalHeight;
        private int originalWidth;
        private int thumbHeight;
        private long thumbBytes;
        private String thumbUrl;
        private int thumbWidth;
        private String sourceUrl;
        private String sourceUrlSecond;

        public Image(JSONObject paramJSONObject)
        {
            this.caption = paramJSONObject.optString("caption");
            this.license = paramJSONObject.optString("license");
            this.owner = paramJSONObject.optString("owner");
            this.ownerUrl = paramJSONObject.optString("owner_url");
            this.sourceUrl = paramJSONObject.optString("source_url");
            this.sourceUrlSecond = paramJSONObject.optString("source_url");
            JSONObject localJSONObject;
            // The attribution block is optional: when it is absent or JSON null, its five fields
            // stay null, unlike the top-level strings, which optString turns into empty strings.
            if ((paramJSONObject.has("attribution")) && (!paramJSONObject.isNull("attribution")))
            {
                localJSONObject = paramJSONObject.optJSONObject("attribution");
                this.attributionFormat = localJSONObject.optString("format");
                this.licenseLink = localJSONObject.optString("license_link");
                this.licenseText = localJSONObject.optString("license_text");
                this.attributionText = localJSONObject.optString("attribution_text");
                this.attributionLink = localJSONObject.optString("attribution_link");
            }
            // When a sizes object is present, its thumbnail, original and medium entries are all
            // read; within each, a missing number gives 0 and a missing url gives an empty string.
            if ((paramJSONObject.has("sizes")) && (!paramJSONObject.isNull("sizes")))
            {
                localJSONObject = paramJSONObject.optJSONObject("sizes");
                JSONObject localJson1 = localJSONObject.optJSONObject("thumbnail");
                this.thumbHeight = localJson1.optInt("height");
                this.thumbWidth = localJson1.optInt("width");
                this.thumbBytes = localJson1.optLong("bytes");
                this.thumbUrl = localJson1.optString("url");
                JSONObject localJson2 = localJSONObject.optJSONObject("original");
                this.originalHeight = localJson2.optInt("height");
                this.originalWidth = localJson2.optInt("width");
                this.originalBytes = localJson2.optLong("bytes");
                this.originalUrl = localJson2.optString("url");
                JSONObject localJson3 = localJSONObject.optJSONObject("medium");
                this.mediumHeight = localJson3.optInt("height");
                this.mediumWidth = localJson3.optInt("width");
                this.mediumBytes = localJson3.optLong("bytes");
                this.mediumUrl = localJson3.optString("url");
            }
        }

        public String getThumbUrl()
        {
            return this.thumbUrl;
        }
    }

    /**
     * One point of interest from the pois array, with its images, credits, coordinates kept as
     * strings, and a distance in meters that getDistanceText shows as formatted text.
     */
    public class Poi
            implements Serializable
    {
        private ArrayList<TriposoResponseParser.Attribution> attributions = new ArrayList();
        private ArrayList<TriposoResponseParser.Image> images = new ArrayList();
        private String bookingInfo;
        private long distance;
        private String distanceText;
        private String latitude;
        private String locationId;
        private String longitude;
        private String name;
        private String poiId;
        private String priceTier;
        // Attribution sources in order of preference.
        private final String[] preferredSources = { "wikipedia", "wikivoyage", "openstreetmap", "flickr", "facebook" };
        /**
         * Chosen once in the constructor from attributions; it is null only when the point has no
         * attribution entries.
         */
        private TriposoResponseParser.Attribution preferredAttribution;
        private String score;
        private String snippet;

        public Poi(JSONObject localJSONObject)
        {
            this.poiId = localJSONObject.optString("id");
            this.score = localJSONObject.optString("score");
            this.bookingInfo = localJSONObject.optString("booking_info");
            this.name = localJSONObject.optString("name");
            this.locationId = localJSONObject.optString("location_id");
            this.snippet = localJSONObject.optString("snippet");
            // A missing or non-numeric distance becomes 0, which formatDistance shows in meters.
            this.distance = localJSONObject.optLong("distance", 0);
            this.priceTier = localJSONObject.optString("price_tier");
            JSONObject localJson1 = localJSONObject.optJSONObject("coordinates");
            this.longitude = localJson1.optString("longitude");
            this.latitude = localJson1.optString("latitude");
            JSONArray localJSONArray1 = localJSONObject.optJSONArray("images");
            // The images and attribution arrays are optional, and the null check in each loop
            // condition skips an array that is absent.
            for (int i = 0; localJSONArray1 != null && i < localJSONArray1.length(); i++)
            {
                TriposoResponseParser.Image localImage = new TriposoResponseParser.Image( localJSONArray1.optJSONObject(i));
                this.images.add(localImage);
            }
            JSONArray localJSONArray2 = localJSONObject.optJSONArray("attribution");
            for (int j = 0; localJSONArray2 != null && j < localJSONArray2.length(); j++)
            {
                TriposoResponseParser.Attribution localAttribution = new TriposoResponseParser.Attribution(localJSONArray2.optJSONObject(j));
                this.attributions.add(localAttribution);
            }
            // Both derived values are computed after all fields are read, because they depend on
            // attributions and distance.
            this.preferredAttribution = pickAttribution(this.attributions);
            this.distanceText = formatDistance();
        }

        // First attribution from a preferred source, else the first one.
        private Attribution pickAttribution(List<TriposoResponseParser.Attribution> paramList)
        {
            Attribution localAttribution = null;
            if ((paramList != null) && (!paramList.isEmpty()))
            {
                boolean bool = false;
                // The outer loop walks the sources in order of preference, so source rank beats
                // list order: for attributions [flickr, wikivoyage], the wikivoyage entry is
                // chosen because wikivoyage comes before flickr.
                for (String str : this.preferredSources)
                {
                    // Within one source, the first matching entry wins, and the flag then stops
                    // the outer loop as well.
                    for (TriposoResponseParser.Attribution attribution : paramList)
                    {
                        if (str.equalsIgnoreCase(attribution.sourceId))
                        {
                            localAttribution = attribution;
                            bool = true;
                            break;
                        }
                    }
                    if (bool)
                        break;
                }
                // When no preferred source matched, the first attribution is used; a null or empty
                // list returns null.
                if (localAttribution == null)
                    localAttribution = paramList.get(0);
            }
            return localAttribution;
        }

        private String formatDistance()
        {
            long l = this.distance;
            // Negative distances are clamped to 0 before formatting.
            if (l < 0L)
                l = 0L;
            String str;
            if (l < 1000L)
            {
                // Below 1000, the value is shown in meters with a space resource between number
                // and unit. Both 0 and 1 use the singular unit, so 1 gives "1", a space and meter,
                // while 250 takes the plural.
                str = l + AppUtils.getStringResource(ResourceIds.space) + AppUtils.getStringResource(l <= 1L ? ResourceIds.meter : ResourceIds.meters);
            }
            else
            {
                // From 1000 up, the value is divided by 1000 in float arithmetic. 2000 gives 2.0,
                // which equals its whole part, so "2" plus the kilometer unit is shown; 1500 gives
                // 1.5, which is formatted by AppUtils.formatDecimal.
                double d = (float)l / 1000.0F;
                long l1 = (long)d;
                if (d == l1)
                {
                    str = l1 + AppUtils.getStringResource(ResourceIds.space) + AppUtils.getStringResource(ResourceIds.kilometer);
                }
                else
                {
                    String strDistance = AppUtils.formatDecimal(d);
                    str = strDistance + AppUtils.getStringResource(ResourceIds.space) + AppUtils.getStringResource(ResourceIds.kilometer);
                }
            }
            return str;
        }

        public String getDistanceText()
        {
            return this.distanceText;
        }

        public List<TriposoResponseParser.Image> getImages()
        {
            return this.images;
        }

        public String getName()
        {
            return this.name;
        }

        @Override
        public String toString()
        {
            return "TriposoItem{mScore='" + this.score + '\'' + ", mBookingInfo='" + this.bookingInfo + '\'' + ", mId='" + this.poiId + '\'' + ", mName='" + this.name + '\'' + ", mLocationId='" + this.locationId + '\'' + ", mSnippet='" + this.snippet + '\'' + ", mDistance='" + this.distance + '\'' + ", mPriceTier='" + this.priceTier + '\'' + ", mLatitude='" + this.latitude + '\'' + ", mLogitude='" + this.longitude + '\'' + ", mImageList=" + this.images + ", mAttributionList=" + this.attributions + '}';
        }

        public Attribution getPreferredAttribution()
        {
            return this.preferredAttribution;
        }
    }

    /**
     * A named group of point ids, with a tag name and a tag label, built from one poi_division
     * entry.
     */
    public class PoiDivision
            implements Serializable
    {
        private ArrayList<String> poiIds = new ArrayList();
        private String tagLabel;
        private String tagName;

        public PoiDivision(JSONObject paramJSONObject)
        {
            this.tagName = paramJSONObject.optString("tag_name");
            this.tagLabel = paramJSONObject.optString("tag_label");
            JSONArray localJSONArray = paramJSONObject.optJSONArray("poi_ids");
            // Each element of poi_ids is cast to String and empty strings are skipped, so poiIds
            // can be shorter than the JSON array.
            for (int i = 0; i < localJSONArray.length(); i++)
            {
                String str = (String)localJSONArray.opt(i);
                if (TextUtils.isEmpty(str))
                    continue;
                this.poiIds.add(str);
            }
        }
    }
}
