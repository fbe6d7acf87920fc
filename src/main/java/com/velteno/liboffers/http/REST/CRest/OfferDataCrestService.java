/*
 * Declares the offers feed endpoint for CRest. getOfferData requests offers/offersfeed under the
 * configured endpoint and carries all seven arguments as x-crystal-* request headers rather than
 * query parameters. The response body is deserialised into an OfferDataContainer.
 */
package com.velteno.liboffers.http.REST.CRest;

import com.velteno.liboffers.model.OfferDataContainer;

import org.codegist.crest.annotate.HeaderParam;
import org.codegist.crest.annotate.Path;

public interface OfferDataCrestService {

    @Path("offers/offersfeed")
    OfferDataContainer getOfferData(@HeaderParam("x-crystal-uname") String uname,
                                                  @HeaderParam("x-crystal-userid") String userId,
                                                  @HeaderParam("x-crystal-bundleid") String bundleId,
                                                  @HeaderParam("x-crystal-countrycode") String countryCode,
                                                  @HeaderParam("x-crystal-screensize") String screenSize,
                                                  @HeaderParam("x-crystal-sdk") String sdk,
                                                  @HeaderParam("x-crystal-storetype") String storeType);
}
