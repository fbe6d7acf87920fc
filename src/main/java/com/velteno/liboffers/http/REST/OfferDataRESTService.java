package com.velteno.liboffers.http.REST;

import com.velteno.liboffers.model.OfferDataContainer;

/**
 * Client of the offers feed.
 */
public interface OfferDataRESTService {
    /** Points the client at the server. */
    void initialiseWithURL(String targetURL);

    /** Downloads the offer feed; the arguments go out as request headers. */
    OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode,
                                         String screenSize, String sdk, String storeType);
}
