/*
 * Loads the country list from a raw JSON resource named countrycode. It reads the resource into
 * one string and turns each element of its countries array into a Country holding code, name and
 * ISO name. IO and JSON errors are printed and whatever was collected is returned, so callers get
 * a possibly empty list instead of those exceptions.
 */
package com.meltario.freeway.android.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryCodes
{

    public static List<Country> loadCountries(Context ctx)
    {
        List<Country> countries = new ArrayList<Country>();

        StringBuilder builder = new StringBuilder();
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(ctx.getResources().openRawResource(
                            ctx.getResources().getIdentifier("countrycode", "raw",
                                            ctx.getPackageName()))));
            String line;
            while ((line = in.readLine()) != null)
            {
                // Lines are joined without separators, which is harmless for JSON because line
                // breaks there are only whitespace.
                builder.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException ignored)
                {
                }
            }
            // Parsing sits in the finally block so it runs even after a read error. A partly read
            // or empty buffer then usually fails to parse and leaves the list empty.
            try
            {
                JSONObject cIn = new JSONObject(builder.toString());
                JSONArray items = cIn.optJSONArray("countries");
                for (int i = 0; i < items.length(); i++)
                {
                    JSONObject item = items.getJSONObject(i);
                    // optString yields an empty string for a missing key, so incomplete entries
                    // still become Country objects. A non-object element makes getJSONObject
                    // throw, which ends the loop but keeps the entries added before it.
                    countries.add(new Country(item.optString("code"), item.optString("name"), item
                                    .optString("isoname")));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return countries;
    }

    public static class Country
    {
        private String code;
        private String name;
        private String isoName;

        public Country(String code,
                       String name,
                       String isoName)
        {
            this.code = code;
            this.name = name;
            this.isoName = isoName;
        }

        public String getIsoName()
        {
            return this.isoName;
        }

        public String getName()
        {
            return this.name;
        }

        public String getCode()
        {
            return this.code;
        }
    }
}
