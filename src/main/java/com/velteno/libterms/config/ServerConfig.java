/*
 * Fixed identifiers for the SDK and the terms API, plus helpers that join them into version
 * strings. Nothing here holds state, and the private constructor keeps the class from being
 * instantiated.
 */
package com.velteno.libterms.config;

import java.util.Locale;

public final class ServerConfig {
    public static final String TARGET_NAME = "terms";
    public static final String SDK_VERSION = "2.42";
    public static final String SDK_BUILD_NUMBER = "420";
    public static final String TERMS_API_VERSION = "1.2";
    public static final String TERMS_API_NAME = "TermsAPI";
    public static final String PLATFORM = "Android";

    public static final String TERMS_CONFIG_PATH = "getLatest";

    public static final String ENDPOINT_FALLBACK = "http://service-host.example";

    /**
     * Same URL as ENDPOINT_FALLBACK, with ':' and '/' percent-encoded as %3A and %2F.
     */
    public static final String ENDPOINT = "http%3A%2F%2Fservice-host.example";

    public static final int GLOBAL_MINIMUM_AGE = 13;

    //10mins
    public static final int GLOBAL_DEFAULT_WAIT_TIME_SECONDS = 10 * 60;

    private ServerConfig() {

    }

    public static String getSDKString() {

        // Yields "terms-2.42-420" with the current constants.
        return TARGET_NAME + "-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
    }

    public static String getTermsAPIString() {
        // Yields "TermsAPI-1.2", which stays mixed case until getCombinedSDKAndAPIString
        // lower-cases it.
        return TERMS_API_NAME + "-" + TERMS_API_VERSION;
    }

    /**
     * Both parts are lower-cased before being combined.
     *
     * @return [SDK string],[API string], e.g. terms-2.42-420,termsapi-1.2
     */
    public static String getCombinedSDKAndAPIString() {
        // Locale.ENGLISH keeps lower-casing independent of the device locale, where a default such
        // as Turkish would map 'I' to a dotless i.
        String lowerCaseSDK = getSDKString().toLowerCase(Locale.ENGLISH);
        String lowerCaseAPI = getTermsAPIString().toLowerCase(Locale.ENGLISH);
        return lowerCaseSDK + "," + lowerCaseAPI;
    }

}
