/*
 * Declares the conversion-tracker endpoints for CRest to turn into HTTP calls. Each method maps to
 * a path under the configured endpoint and sends every argument as a named query parameter.
 */
package com.velteno.liboffers.http.REST.CRest;

import com.velteno.liboffers.model.ConversionResponse;

import org.codegist.crest.annotate.Path;
import org.codegist.crest.annotate.QueryParam;

public interface ConversionCrestService {

    @Path("conversionTracker/startEvent")
    ConversionResponse startEvent(@QueryParam("trackingId") String trackingId,
                                  @QueryParam("targetBundleId") String targetBundleId);

    @Path("conversionTracker/storeEvent")
    String storeEvent(@QueryParam("trackingId") String trackingId,
                    @QueryParam("sourceBundleId") String sourceBundleId,
                    @QueryParam("targetBundleId") String targetBundleId);

}
