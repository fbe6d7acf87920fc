/*
 * Fetches the image bytes named by an offer's URL, attaches them to that offer and reports the
 * outcome to a result handler on the main looper. `downloadImageDataForOffer` makes up to two
 * attempts through `downloadImageBytes`, logging every Throwable instead of letting it escape. The
 * handler is notified whether the attempts succeed or not. Only a complete read changes the offer,
 * through `setBitmapData`.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.os.Handler;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.OffersLog;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidParameterException;

@EBean
public class OfferImageDataClientImpl implements OfferImageDataClient {
	
	@RootContext
	Context context;


	@Override
	@Background
	public void downloadImageDataForOffer(final Offer offer,
			final OfferImageDataClientResultHandler resultHandler) {
		
		// A null offer or a bad URL throws on both attempts, so the handler then gets false.
		boolean success = false;
		try {
			success = downloadImageBytes(offer);
		}
		catch (Throwable t) {
			OffersLog.e("Offers", "Error downloading image data for offer - " + t.getLocalizedMessage());
			t.printStackTrace();
		}
		
		// Retry once if it fails
		if (!success) {
			try {
				success = downloadImageBytes(offer);
			}
			catch (Throwable t) {
				OffersLog.e("Offers", "Error downloading image data for offer on retry - " + t.getLocalizedMessage());
				t.printStackTrace();
			}
		}
		
		try {
			OffersLog.d("Offers", "Informing handler of image download finished");
			// `success` is reassigned above, so a final copy is needed for the anonymous Runnable.
			final boolean successCopy = success;
			// Posting to the context's main looper means `downloadFinished` runs on the main
			// thread, whatever thread ran the download; if posting throws, the handler is never
			// called.
			new Handler(context.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {			
		    		resultHandler.downloadFinished(successCopy,
		    				offer);
				}
			});
		}
		catch (Throwable t) {
			OffersLog.e("Offers", "Error occurred whilst calling downloadFinished - " + t.getLocalizedMessage());
			t.printStackTrace();
		}
	}

	
	/**
	 * Returns false when reading the stream fails, but throws when the URL is missing or malformed
	 * or when opening the connection fails.
	 */
	private boolean downloadImageBytes(Offer offer) throws IOException {
		 
        // Check parameters
        if (offer == null) {
        	throw new InvalidParameterException("Null offer");
        }
        if (offer.getImage() == null || offer.getImage().isEmpty()) {
        	throw new InvalidParameterException("No image name (url) supplied");
        }
        
        // Try connect with supplied URL
        URL url = null;
        try {
	         url = new URL(offer.getImage());
        } catch (MalformedURLException e) {
                e.printStackTrace();
                throw new InvalidParameterException("Invalid URL in offer data " + offer.getImageName());
        }
        URLConnection ucon = url.openConnection();
        // A value of -1 means the length is unknown, and the loop then reads until end of stream.
        int contentLength = ucon.getContentLength();
        byte[] imageBytes = null;

        // Read stream into imageBytes array
        DataInputStream is = null;
        boolean success = true;
        try {
        	is = new DataInputStream(ucon.getInputStream());
        	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        	byte[] chunk = new byte[8192];
        	int total = 0;
        	while (contentLength < 0 || total < contentLength) {
        		// Caps each read at the bytes still expected; for a declared length of 20000 the
        		// reads ask for 8192, 8192 and then 3616.
        		int toRead = contentLength < 0 ? chunk.length : Math.min(chunk.length, contentLength - total);
        		int read = is.read(chunk, 0, toRead);
        		if (read == -1) {
        			break;
        		}
        		buffer.write(chunk, 0, read);
        		total += read;
        	}
        	// A stream that ends early, such as 15000 of 20000 bytes, becomes an EOFException and
        	// is then counted as a failure by the catch below.
        	if (contentLength >= 0 && total < contentLength) {
        		throw new EOFException();
        	}
        	imageBytes = buffer.toByteArray();
		} catch (IOException e) {
			OffersLog.e("Offers", "Error reading stream");
			success = false;
		}
        finally {
        	try {
                if (is!=null) is.close();
            } catch (Throwable t) {}
        }
      
        // On failure the offer keeps whatever bitmap data it had before.
        if (success) {
            // Copy the data to the offer so it can be returned with the object
            offer.setBitmapData(imageBytes);
		}
        return success;
        
    }
}
