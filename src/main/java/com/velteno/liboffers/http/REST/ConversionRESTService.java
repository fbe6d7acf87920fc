package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.ConversionResponse;

/**
 * Client of the conversion tracker.
 */
public interface ConversionRESTService {
    /** Points the client at the tracker. */
    void initialiseWithURL(String targetURL);

    /** Posts the start event of an install. */
    ConversionResponse startEvent(String trackingId, String targetBundleId);

    /** Posts a store open event. */
    String storeEvent(String trackingId, String sourceBundleId, String targetBundleId);
}
