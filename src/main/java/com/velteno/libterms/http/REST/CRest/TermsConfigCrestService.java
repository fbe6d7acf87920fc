/*
 * Declares the one remote call that CRest turns into an HTTP request, building the URL path from
 * eight path parameters and sending the language as an accept-language header.
 */
package com.velteno.libterms.http.REST.CRest;

import com.velteno.libterms.model.TermsConfig;

import org.codegist.crest.annotate.HeaderParam;
import org.codegist.crest.annotate.Path;
import org.codegist.crest.annotate.PathParam;

public interface TermsConfigCrestService {

    @Path("/getLatest/{countryCode}/{currentVersion}/{sdkVersion}/{appId}/{platform}/{isPreCoppa}/{ageWhenAccepted}/{coppaCompliance}")
    TermsConfig getTermsConfig(@PathParam(value = "countryCode", defaultValue = "unknown") String countryCode,
                            @PathParam(value = "currentVersion", defaultValue = "0") Integer versionAccepted,
                            @PathParam("sdkVersion") String sdkVersion,
                            @PathParam("appId") String appId,
                            @PathParam("platform") String platform,
                            @PathParam("isPreCoppa") boolean wasCOPPADate,
                            @PathParam(value = "ageWhenAccepted", defaultValue = "0") Integer ageAccepted,
                            @PathParam("coppaCompliance") String apiVersion,
                            @HeaderParam("accept-language") String acceptLanguage);
}
