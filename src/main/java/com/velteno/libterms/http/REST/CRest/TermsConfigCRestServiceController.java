/*
 * Implements TermsConfigRESTService by having CRest generate a client for TermsConfigCrestService
 * against a base URL. initialiseWithURL must run before downloadConfig, because service stays null
 * until then. Downloads pass every argument straight through.
 */
package com.velteno.libterms.http.REST.CRest;

import android.util.Log;

import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

public class TermsConfigCRestServiceController implements TermsConfigRESTService {

    private CRest crest;
    private TermsConfigCrestService service;

    @Override
    public void initialiseWithURL(String targetURL) {

        // The target URL becomes the default endpoint that each @Path in the interface is resolved
        // against, and requests go through the HttpClient-based channel.
        crest = new CRestBuilder()
                .setHttpChannelFactory(HttpClientHttpChannelFactory.class)
                .property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT, targetURL)
                .build();

        // Each call builds a new client and replaces any earlier one.
        service = crest.build(TermsConfigCrestService.class);
    }

    @Override
    public TermsConfig downloadConfig(String countryCode, Integer currentVersion, String sdkVersion, String appId, String platform,
                                      Boolean preCOPPA, Integer ageWhenAccepted, String complianceLevelString, String acceptLanguage) {

        try {
            return service.getTermsConfig(countryCode, currentVersion, sdkVersion, appId, platform,
                    preCOPPA, ageWhenAccepted, complianceLevelString, acceptLanguage);
        }
        catch (CRestException e) {
            Log.e("TermsConfigCRestServiceController", "Failed to download terms config");
            // The exception is logged and then rethrown unchanged, so callers still have to handle
            // the failure.
            throw e;
        }

    }
}
