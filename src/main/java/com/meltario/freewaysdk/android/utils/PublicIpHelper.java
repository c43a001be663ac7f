/*
 * Fetches this device's public IP as the plain-text body of an HTTP GET to a fixed web service and
 * caches the last successful result in a static field. startPublicIpFetch runs the fetch on a new
 * thread through PublicIpRefresher, which clears fetchInProgress afterwards so another fetch can
 * start. getCachedPublicIp returns whatever was last stored, which is null before any success.
 */
package com.meltario.freewaysdk.android.utils;

import app.core.util.LogFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PublicIpHelper {

    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "NetworkUtils");

    /**
     * Written only on HTTP 200, so a failed fetch keeps the previous value.
     */
    private static String cachedPublicIp = null;
    /**
     * Volatile so that the worker thread's reset is seen by the next caller of startPublicIpFetch.
     */
    static volatile boolean fetchInProgress = false;

    public static String fetchPublicIp() {
        String ip = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://whatismyip.akamai.com");
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 3000 ms; a timeout arrives as an IOException
            // caught below and leaves ip null.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();
            // Any other status returns null without touching the cache.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ip = readStream(connection.getInputStream());
                cachedPublicIp = ip;
            }
            // Calling getResponseCode again makes no second request, because HttpURLConnection
            // keeps the code it already read.
            app.core.util.Logger.info(logTag, "hitGetMyIpUrl=> my public ip: " + ip + " , HttpStatus Code --> " + connection.getResponseCode());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            app.core.util.Logger.info(logTag, "MalformedURLException occurred while creating connection." + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            app.core.util.Logger.info(logTag, "IOException occurred while creating connection." + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            app.core.util.Logger.info(logTag, "Exception occurred while creating connection" + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ip;
    }

    public static void startPublicIpFetch() {
        // A call made while a fetch is running returns at once and queues nothing.
        if (fetchInProgress) {
            app.core.util.Logger.info(logTag, "getMyPublicIp=> Already in Progress.");
            return;
        }
        fetchInProgress = true;
        new Thread(new PublicIpRefresher()).start();
    }

    public static String getCachedPublicIp() {
        return cachedPublicIp;
    }

    private static String readStream(InputStream is) {
        String ip = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined with their breaks removed, so a one-line body comes back unchanged
            // and an empty body gives an empty string, not null.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            ip = sb.toString();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            app.core.util.Logger.info(logTag, "IOException occurred while reading data from input stream." + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            app.core.util.Logger.info(logTag, "Exception occurred while reading data from input stream." + e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        return ip;
    }
}
