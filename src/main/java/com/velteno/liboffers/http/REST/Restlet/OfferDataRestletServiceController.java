/*
 * Downloads offer data through Restlet using one ClientResource that is kept across calls.
 * initialiseWithURL registers a Jackson converter, replaces every registered client connector with
 * the HttpClient helper and logs the connectors. It then stores both the resource and its base
 * URL. downloadOfferData resets that resource to the base URL, appends offers/offersfeed and
 * writes the x-crystal-* values into a header series held in the request attributes. It then GETs
 * the body as an OfferDataContainer. The resource and its header series persist between calls on
 * one instance.
 */
package com.velteno.liboffers.http.REST.Restlet;

import android.util.Log;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferDataContainer;

import java.util.List;

import org.restlet.engine.ConnectorHelper;
import org.restlet.engine.Engine;
import org.restlet.engine.header.Header;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.restlet.util.Series;

public class OfferDataRestletServiceController implements OfferDataRESTService {

    private ClientResource clientResource;

    private String baseURL;

    @Override
    public void initialiseWithURL(String targetURL) {
        Log.d("OfferDataRestletServiceController", "initialising Restlet with URL: " + targetURL);

        Log.d("OfferDataRestletServiceController", "Converters: " + Engine.getInstance().getRegisteredConverters());
        // Each call adds another JacksonConverter to the process-wide converter list.
        Engine.getInstance().getRegisteredConverters().add(new JacksonConverter());

        // Clearing first makes HttpClientHelper the only client connector for all Restlet
        // resources in the process, not just this one.
        Engine.getInstance().getRegisteredClients().clear();
        Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));

        // registerForHTTPS only logs each registered connector class and its protocols, and it
        // registers nothing.
        registerForHTTPS();

        // Create the restlet client resource using the endpoint URI passed into this method
        clientResource = new ClientResource(targetURL);
        // baseURL is kept separately because addSegment mutates clientResource's reference, and it
        // serves as the reset point for every download.
        baseURL = targetURL;

        // These lines log the resource's default retry settings, and nothing here changes them.
        Log.d("OfferDataRestletServiceController", "Retry attempts:'" + clientResource.getRetryAttempts());
        Log.d("OfferDataRestletServiceController", "Retry delay:'" + clientResource.getRetryDelay());
    }

    @Override
    public OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode,
                                              String screenSize, String sdk, String storeType) {
        try {
            // Reset the shared resource to the base URL before adding the segments, so each
            // call requests the same path.
            clientResource.setReference(baseURL);
            // Without the reset above, a second call would request
            // offers/offersfeed/offers/offersfeed under the base URL.
            clientResource.addSegment("offers");
            clientResource.addSegment("offersfeed");

            // Add the custom headers to the request attributes
            Series<Header> headers = (Series<Header>) clientResource.getRequestAttributes().get("org.restlet.http.headers");
            // Restlet reads custom HTTP headers from the org.restlet.http.headers request
            // attribute. On the first call that attribute is absent, so a series is created and
            // stored, and later calls reuse it.
            if (headers == null) {
                // (re)create the headers object
                headers = new Series<Header>(Header.class);
                clientResource.getRequestAttributes().put("org.restlet.http.headers", headers);
            }

            // set the values as desired
            headers.set("x-crystal-uname", uname);
            // set replaces a header of the same name, so a value from a previous call is
            // overwritten rather than duplicated.
            headers.set("x-crystal-userid", userId);
            headers.set("x-crystal-bundleid", bundleId);
            if (countryCode != null) {
                headers.set("x-crystal-countrycode", countryCode);
            }
            headers.set("x-crystal-screensize", screenSize);
            headers.set("x-crystal-sdk", sdk);
            headers.set("x-crystal-storetype", storeType);

            Log.d("OfferDataRestletServiceController", "Requesting offer data");

            // download the offer data as Json
            OfferDataContainer responseMessage = clientResource.get(OfferDataContainer.class);

            Log.d("OfferDataRestletServiceController", "Data: " + responseMessage);

            // A null result means the body could not be converted. It is reported as
            // IllegalStateException, which the catch below does not intercept because that catch
            // handles only ResourceException.
            if (responseMessage == null) {
                throw new IllegalStateException("Failed to convert downloaded offer data to JSON representation");
            }
             return responseMessage;

        } catch (ResourceException e) {
            Log.e("OfferDataRestletServiceController", "Failed to download offer: " + e.getLocalizedMessage());
            throw e;
        }

    }

    public void registerForHTTPS() {
        // The engine's client list is used raw and its elements are cast to ConnectorHelper for
        // logging.
        List registeredClients = Engine.getInstance().getRegisteredClients();

        // Debug code: logs the registered client connectors and their protocols
        Log.d("OfferDataRestletServiceController", "Connectors - " + registeredClients.size());
        for (ConnectorHelper c : (List<ConnectorHelper>) registeredClients) {
            Log.d("OfferDataRestletServiceController", "Connector = " + c.getClass());
            Log.d("OfferDataRestletServiceController", "protocols = " + c.getProtocols());
        }
    }

}
