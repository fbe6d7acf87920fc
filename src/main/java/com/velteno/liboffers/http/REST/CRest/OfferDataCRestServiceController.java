/*
 * Implements offer-data download through a CRest proxy built from OfferDataCrestService.
 * initialiseWithURL builds a client bound to the given endpoint and then the proxy. A failure in
 * either step is logged and swallowed, so offerDataService keeps whatever value it had before,
 * which is null on the first call. downloadOfferData forwards its seven values to the proxy, which
 * sends them as request headers, and it logs and rethrows any CRestException.
 */
package com.velteno.liboffers.http.REST.CRest;

import android.util.Log;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferDataContainer;
import com.velteno.liboffers.utils.OffersLog;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

public class OfferDataCRestServiceController implements OfferDataRESTService {

    private CRest crestClient;
    private OfferDataCrestService offerDataService;

    @Override
    public void initialiseWithURL(String targetURL) {
        // There is no guard here, so each call rebuilds both the client and the proxy, and the
        // last URL passed wins.
        try {
            crestClient = new CRestBuilder()
                    .setHttpChannelFactory(HttpClientHttpChannelFactory.class)
                    .property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT, targetURL)
                    .build();
            // The nested catch tells a failed proxy build apart from a failed client build in the
            // log.
            try {
                // Creates an instance of the service interface with all of the configuration built in
                offerDataService = crestClient.build(OfferDataCrestService.class);
            } catch (Throwable e) {
                OffersLog.e("Offers", "Failed to create CRest service");
                e.printStackTrace();
            }
        }
        catch (Throwable e) {
            OffersLog.e("Offers", "Failed to create CRest object");
            e.printStackTrace();
        }
    }

    @Override
    public OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode,
                                              String screenSize, String sdk, String storeType) {
        try {
            // If initialisation failed, offerDataService is null here and a NullPointerException
            // propagates instead of a CRestException.
            return offerDataService.getOfferData(uname, userId, bundleId, countryCode, screenSize, sdk, storeType);

        } catch (CRestException e) {
            Log.e("OfferDataCRestServiceController", "Failed to download terms config");
            throw e;
        }
    }

}
