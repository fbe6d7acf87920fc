/*
 * Implements the conversion REST service with Restlet. initialiseWithURL changes process-wide
 * Engine state: it adds a Jackson converter and replaces all registered client connectors with the
 * HttpClient helper. It then keeps a ClientResource for the base URL. Each event call copies that
 * base reference into a new ClientResource, appends the conversionTracker path and query
 * parameters, and performs a GET, logging and rethrowing any ResourceException.
 */
package com.velteno.liboffers.http.REST.Restlet;

import android.util.Log;

import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.utils.OffersLog;

import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

public class ConversionRestletServiceController implements ConversionRESTService {

    private ClientResource clientResource;

    @Override
    public void initialiseWithURL(String targetURL) {
        Log.d("ConversionRestletServiceController", "Converters: " + Engine.getInstance().getRegisteredConverters());

        // The Jackson converter lets get with a target class turn JSON bodies into objects. Each
        // call to this method adds another instance to the shared converter list.
        Engine.getInstance().getRegisteredConverters().add(new JacksonConverter());

        // Because the shared list is cleared first, HttpClientHelper becomes the only client
        // connector for every Restlet resource in the process, including those created by other
        // controllers.
        Engine.getInstance().getRegisteredClients().clear();
        Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));

        // Only this resource's reference is read later, since requests are made on fresh copies.
        clientResource = new ClientResource(targetURL);
    }

    @Override
    public ConversionResponse startEvent(String trackingId, String targetBundleId) {

        try {
            // addSegment appends to the resource it is called on, so each call builds its path on
            // a fresh resource created from the stored base URL.
            ClientResource resource = new ClientResource(clientResource.getReference().toString());
            resource.addSegment("conversionTracker");
            resource.addSegment("startEvent");
            resource.addQueryParameter("trackingId", trackingId);
            resource.addQueryParameter("targetBundleId", targetBundleId);

            // The response is converted to ConversionResponse through the registered converters,
            // and a non-success status surfaces as a ResourceException.
            ConversionResponse responseMessage = resource.get(ConversionResponse.class);
            return responseMessage;

        } catch (ResourceException e) {
            OffersLog.e("ConversionRestletServiceController", "Failed to start event [" + trackingId + "][" + targetBundleId + "]");
            throw e;
        }

    }

    @Override
    public String storeEvent(String trackingId, String sourceBundleId, String targetBundleId) {
        try {
            ClientResource resource = new ClientResource(clientResource.getReference().toString());
            resource.addSegment("conversionTracker");
            resource.addSegment("storeEvent");
            resource.addQueryParameter("trackingId", trackingId);
            resource.addQueryParameter("sourceBundleId", sourceBundleId);
            resource.addQueryParameter("targetBundleId", targetBundleId);

            String resultContent = resource.get(String.class);
            // A null body is replaced with an empty string, so a successful call never returns
            // null.
            if (resultContent == null)
                resultContent = "";

            return resultContent;

        } catch (ResourceException e) {
            OffersLog.e("ConversionRestletServiceController", "Failed to store event [" + trackingId + "][" + sourceBundleId + "][" + targetBundleId + "]");
            throw e;
        }
    }

}
