/*
 * Downloads offer data with a plain HttpURLConnection and Jackson, without a REST framework.
 * initialiseWithURL only stores the base URL. downloadOfferData appends the feed path, sends the
 * user and device values as x-crystal-* headers, reads the body as text through readStream and
 * maps it to an OfferDataContainer. A network or read failure makes it return null, while a bad
 * URL or an unparsable body makes it throw IllegalStateException.
 */
package com.velteno.liboffers.http.REST.Raw;

import android.util.Log;

import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.model.OfferDataContainer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.codehaus.jackson.map.ObjectMapper;

public class OfferDataRESTServiceController implements OfferDataRESTService {

    private String baseUrl;

    @Override
    public void initialiseWithURL(String targetURL) {
        this.baseUrl = targetURL;
    }

    @Override
    public OfferDataContainer downloadOfferData(String uname, String userId, String bundleId, String countryCode,
                                                 String screenSize, String sdk, String storeType) {
        String data = null;

        // baseUrl is concatenated as is, so a base URL ending in a slash produces a double slash
        // before offers.
        final String url = baseUrl + "/offers/offersfeed";
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

            try {
                urlConnection.setRequestProperty("x-crystal-uname", uname);
                urlConnection.setRequestProperty("x-crystal-userid", userId);
                urlConnection.setRequestProperty("x-crystal-bundleid", bundleId);
                // Only the country code is optional, and the other headers are set without a
                // check.
                if (countryCode != null) {
                    urlConnection.setRequestProperty("x-crystal-countrycode", countryCode);
                }
                urlConnection.setRequestProperty("x-crystal-screensize", screenSize);
                urlConnection.setRequestProperty("x-crystal-sdk", sdk);
                urlConnection.setRequestProperty("x-crystal-storetype", storeType);

                Log.d("OfferDataRESTServiceController", "Requesting offer data");

                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                data = readStream(in);

                Log.d("OfferDataRESTServiceController", data);
            }
            catch (Throwable e) {
                Log.e("OfferDataRESTServiceController", "Error with accessing " + url);
                e.printStackTrace();
            }
            finally {
                // disconnect runs whether or not the read succeeded.
                urlConnection.disconnect();
            }
        }
        catch (Throwable e) {
            Log.e("OfferDataRESTServiceController", "Failed to download offer data");
            e.printStackTrace();
            throw new IllegalStateException("Failed to download offer data");
        }

        OfferDataContainer returnData = null;

        try {
            // When data is null after a swallowed request failure, parsing is skipped and null is
            // returned.
            if (data != null) {
                ObjectMapper mapper = new ObjectMapper();
                returnData = mapper.readValue(data, OfferDataContainer.class);
            }
        }
        catch (Throwable e) {
            Log.e("OfferDataRESTServiceController", "Failed to convert response JSON data");
            throw new IllegalStateException("Failed to convert response JSON data");
        }

        return returnData;
    }

    private String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is),1000);
        // readLine drops line terminators, so a multi-line body is joined without newlines. JSON
        // parsing is unaffected by this, and the reader decodes with the platform default charset.
        for (String line = r.readLine(); line != null; line =r.readLine()){
            sb.append(line);
        }
        // The response stream is closed here after a successful read, so the caller does not close
        // it.
        is.close();
        return sb.toString();
    }

}
