package com.meltario.freewaysdk.android.web;

import com.meltario.freewaysdk.android.CarrierRegistry;
import com.meltario.freewaysdk.android.base.SdkSettings;

/**
 * Hosts the SDK talks to, as the maintenance settings name them. Needs no context: the
 * preference store takes its default endpoint from here while its keys load.
 */
public class ApiEndpoints {
    private static final String DEFAULT_ENDPOINT = "apis.sdk.example";
    private static String apiEndpoint = DEFAULT_ENDPOINT;
    private static String cspDomain;
    private static String reportDomain;
    private static String backendDomain;
    private static boolean secureScheme = true;

    public static String getDefaultEndpoint() {
        return DEFAULT_ENDPOINT;
    }

    /** An empty value restores the default endpoint. */
    public static void setApiEndpoint(String endpoint) {
        apiEndpoint = isEmpty(endpoint) ? DEFAULT_ENDPOINT : endpoint;
    }

    /** The connector (manifest) checks go to the backend domain when one is set. */
    public static String getApiEndpoint(CarrierRegistry.CarrierType type) {
        if (type == CarrierRegistry.CarrierType.FREEWAY_CONNECTOR && !isEmpty(backendDomain)) {
            return backendDomain;
        }
        return apiEndpoint;
    }

    /** Usage reports go to the report domain when one is set. */
    public static String getReportEndpoint() {
        return isEmpty(reportDomain) ? apiEndpoint : reportDomain;
    }

    /** Host of the API endpoint, without port or path. */
    public static String getApiDomain() {
        String host = apiEndpoint;
        int end = host.indexOf('/');
        if (end != -1) {
            host = host.substring(0, end);
        }
        end = host.indexOf(':');
        return end != -1 ? host.substring(0, end) : host;
    }

    /** The production ATT proxy host. */
    public static String getAttDomain() {
        return SdkSettings.getHost(false);
    }

    public static void setCspDomain(String domain) {
        cspDomain = domain;
    }

    public static void setReportDomain(String domain) {
        reportDomain = domain;
    }

    public static void setBackendDomain(String domain) {
        backendDomain = domain;
    }

    /** false sends every request over plain http. */
    public static void setSecureScheme(boolean secure) {
        secureScheme = secure;
    }

    public static String getScheme() {
        return secureScheme ? "https://" : "http://";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
