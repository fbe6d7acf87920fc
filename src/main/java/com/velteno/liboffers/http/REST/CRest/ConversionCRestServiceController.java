/*
 * Implements the conversion REST service by delegating to a CRest proxy built from
 * ConversionCrestService. initialiseWithURL must run first. It builds the CRest client once,
 * points every method at the given endpoint and lets JSON bodies labelled text/plain be
 * deserialised, then builds the proxy from that client. Both event methods forward their arguments
 * to the proxy, log any CRestException together with the IDs involved, and rethrow it unchanged.
 */
package com.velteno.liboffers.http.REST.CRest;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.utils.OffersLog;

import org.codegist.crest.CRest;
import org.codegist.crest.CRestBuilder;
import org.codegist.crest.CRestException;
import org.codegist.crest.config.MethodConfig;
import org.codegist.crest.io.http.HttpClientHttpChannelFactory;

public class ConversionCRestServiceController implements ConversionRESTService {

    private CRest crestClient;
    private ConversionCrestService conversionService;

    @Override
    public void initialiseWithURL(String targetURL) {
        // The null check makes later calls no-ops, so the first URL passed stays in force and a
        // second call with another URL does not retarget the client.
        if (crestClient == null) {
            // Binds the JSON deserializer to plain text responses
            crestClient = new CRestBuilder()
                    .setHttpChannelFactory(HttpClientHttpChannelFactory.class)
                    .property(MethodConfig.METHOD_CONFIG_DEFAULT_ENDPOINT, targetURL)
                    .bindJsonDeserializerWith("text/plain")
                    .build();

            // Creates an instance of the service interface with all of the configuration built in
            conversionService = crestClient.build(ConversionCrestService.class);
        }
    }

    @Override
    public ConversionResponse startEvent(String trackingId, String targetBundleId) {

        try {
            // Requires initialiseWithURL to have run, because otherwise conversionService is null
            // and the resulting NullPointerException passes the CRestException catch.
            return conversionService.startEvent(trackingId, targetBundleId);

        } catch (CRestException e) {
            OffersLog.e("ConversionCRestServiceController", "Failed to start event [" + trackingId + "][" + targetBundleId + "]");
            // The exception is rethrown as is, so the caller still decides how to recover and only
            // the log line is added here.
            throw e;
        }

    }

    @Override
    public String storeEvent(String trackingId, String sourceBundleId, String targetBundleId) {
        try {
            return conversionService.storeEvent(trackingId, sourceBundleId, targetBundleId);

        } catch (CRestException e) {
            OffersLog.e("ConversionCRestServiceController", "Failed to store event [" + trackingId + "][" + sourceBundleId + "][" + targetBundleId + "]");
            throw e;
        } 
    }

}
