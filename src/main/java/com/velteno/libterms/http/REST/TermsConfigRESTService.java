package com.velteno.libterms.http.REST;

import com.velteno.libterms.model.TermsConfig;

/**
 * Fetches the terms config from the terms server.
 */
public interface TermsConfigRESTService {

    /**
     * Sets the server's base URL; must be called before {@link #downloadConfig}.
     */
    void initialiseWithURL(String targetURL);

    /**
     * Blocks until the server answers, so never call it on the UI thread.
     */
    TermsConfig downloadConfig(String countryCode, Integer currentVersion, String sdkVersion, String appId, String platform,
                               Boolean preCOPPA, Integer ageWhenAccepted, String complianceLevel, String acceptLanguage);
}
