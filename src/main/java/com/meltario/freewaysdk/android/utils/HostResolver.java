/*
 * Resolves a domain name to one IP address string on an AsyncTask worker, while the static
 * resolveHost call blocks on get() until that result arrives. For the CSP server type it gathers
 * the addresses that Utils.matchesPattern accepts as IPv4 and picks one at random. For other
 * types, or when no IPv4 address is found, it takes the first resolved address. Each caught
 * failure yields an empty string rather than null.
 */
package com.meltario.freewaysdk.android.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.core.util.LogFormatter;
import com.meltario.freewaysdk.android.base.DomainCacheManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class HostResolver extends AsyncTask<String, Void, String> {

    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.SDK_LIB, "IpProvider");

    /**
     * Set once per task; the one-argument resolveHost passes null, which never equals CSP, so that
     * path takes the first resolved address.
     */
    private DomainCacheManager.SERVER_TYPE serverType;

    private HostResolver(DomainCacheManager.SERVER_TYPE type) {
        this.serverType = type;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    public static String resolveHost(String domain) {
        return resolveHost(domain, null);
    }

    /**
     * A new task is created per call because an AsyncTask can execute only once; get() waits for
     * doInBackground, and an interrupt or execution failure is printed and leaves the empty
     * string.
     */
    public static String resolveHost(String domain, DomainCacheManager.SERVER_TYPE type) {
        String ip = "";
        try {
            if (!TextUtils.isEmpty(domain)) {
                ip = new HostResolver(type).execute(domain).get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return ip;
    }

    @Override
    protected String doInBackground(String... params) {

        // Only the first parameter is used; a null or empty array gives a null domain, which skips
        // resolution and returns an empty string.
        String domain = (params != null && params.length > 0) ? params[0] : null;
        String ip = "";
        int indexToUse = 0;
        try {
            if (!TextUtils.isEmpty(domain)) {
                // An unresolvable name throws UnknownHostException, caught below, so ip stays
                // empty.
                InetAddress[] arr = InetAddress.getAllByName(domain);
                if (arr != null && arr.length > 0) {
                    Logger.info(logTag, "", "InetAddress arr: " + Arrays.toString(arr) + " , and size: " + arr.length);
                    // For CSP servers, pick a random IPv4 address when there is one.
                    if (serverType == DomainCacheManager.SERVER_TYPE.CSP) {
                        List<String> ipv4AddressList = new ArrayList<>(0);
                        for (InetAddress a : arr) {
                            if (a != null) {
                                String hostAddress = a.getHostAddress();
                                if (!TextUtils.isEmpty(hostAddress)) {
                                    // Check if we have received an ipv4 ip or
                                    // not.
                                    if (Utils.matchesPattern(hostAddress)) {
                                        ipv4AddressList.add(hostAddress);
                                    }
                                }
                            }
                        }

                        int validIpv4AddressListSize = ipv4AddressList.size();

                        Logger.info(logTag, "", "ipv4 address list: " + ipv4AddressList + " , and size: " + validIpv4AddressListSize);

                        if (validIpv4AddressListSize > 0) {
                            // The index is into the filtered IPv4 list, not into arr; with three
                            // IPv4 entries it comes from Utils.randomInt(3).
                            indexToUse = Utils.randomInt(validIpv4AddressListSize);
                            Logger.info(logTag, "", "Index to get IPV4 address = " + indexToUse + ", Server Type = " + serverType);
                            ip = ipv4AddressList.get(indexToUse);
                            if (TextUtils.isEmpty(ip)) {
                                ip = "";
                            }
                        } else {
                            Logger.info(logTag, "", "There is no ipv4 ip in InetAddress array so use zero index ip for CSP domain.");
                        }
                    }

                    // Reached for non-CSP types and for CSP when no IPv4 address was found; in
                    // both cases indexToUse is still 0, so the first resolved address is used.
                    if (TextUtils.isEmpty(ip)) {
                        Logger.info(logTag, "", "Index to get IP address = " + indexToUse + ", Server Type = " + serverType);
                        InetAddress a = arr[indexToUse];
                        ip = (a != null) ? a.getHostAddress() : "";
                    }
                }

            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        // Turns a null result into the empty string that callers also get on every caught failure.
        ip = (ip == null) ? "" : ip;
        Logger.info(logTag, "", "Returning IP address = " + ip + " for host = " + domain);
        return ip;
    }

}
