package com.velteno.liboffers.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.config.Config;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.session.listprovider.OfferListProvider;
import com.velteno.liboffers.session.listprovider.OfferListProviderFactory;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;
import com.velteno.liboffers.utils.UuidUtils;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;
import com.googlecode.androidannotations.annotations.UiThread;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * Coordinates one offer-data fetch: loads from cache or network, filters and rotates offers, then
 * fetches each offer image and reports results to a weakly held listener.
 */
@EBean
public class OfferDownloadControllerImpl implements OfferDataController.OfferDataControllerListener, OfferDownloadController,
        OfferImageDataClient.OfferImageDataClientResultHandler {
    @Bean(OfferDataControllerImpl.class)
    OfferDataController offerDataController;
    @Bean
    Cache cache;
    @Bean(OfferImageDataClientImpl.class)
    OfferImageDataClient offerImageDataClient;
    @Bean
    UuidUtils uuidUtils;

    @RootContext
    Context context;

    /**
     * Same key is used for both read and write of the whole OfferData, so changing it orphans
     * existing cached data.
     */
    private final String cacheKey = "offerdata";
    /**
     * Held weakly so this controller does not keep the listener alive; every callback checks get()
     * for null first.
     */
    private WeakReference<OfferDownloadControllerListener> listener;
    private OfferData offerData;
    /**
     * The OfferData read from the cache, if any; it is not stored again so its expiry is kept.
     */
    private OfferData cachedOfferData;
    /**
     * Counts retries after a failed data download; reset to 0 on each startDownload.
     */
    int retryCount;
    String baseUrl;
    OfferSession.StoreType storeType;

	@Override
	public void startDownload(String baseUrl,
			OfferSession.StoreType storeType, OfferDownloadControllerListener listener) {
		if (baseUrl == null || baseUrl.isEmpty()) {
			throw new IllegalArgumentException("Bad baseUrl");
		}
		if (listener == null) {
			throw new IllegalArgumentException("Null listener");
		}
		
		// Save the listener so we can call it
		this.listener=  new WeakReference<OfferDownloadControllerListener>(listener);
		// Resetting here gives each startDownload call its own two retries.
		retryCount = 0;
		// Save the API params so we can call them again if we have to retry the download
		this.baseUrl = baseUrl;
		// Kept so offerDataDownloadFailed can repeat the request with the same arguments.
		this.storeType = storeType;
		
		// We only want to download once - skip if we already have the data
		if (offerData == null) {
			Object cachedItem = null;
            // Any cache failure is logged and treated as a miss, so a broken cache falls back to
            // downloading.
            try {
		        cachedItem = cache.getCacheItemForId(cacheKey);
            }
            catch (Throwable t) {
                OffersLog.e("Offers", "Exception occured when trying to retrieve offer data from cache: " + t);
            }
			if (cachedItem == null) {
				OffersLog.d("Offers", "Starting download of data " + "[baseUrl " + baseUrl + "][controller " + this + "]");
				// Start download
				doDownloadOfferData(baseUrl, storeType);
			}
			else {
				OfferData cachedData = null;
				try {
					// The cast cannot fail silently into the catch with a null; a non-OfferData
					// item throws ClassCastException, caught here, leaving cachedData null.
					cachedData = (OfferData)cachedItem;
				}
				catch (Exception e) {
					// Not an OfferData - treated as missing below
				}
				
				if (cachedData == null) {
					OffersLog.e("Offers", "Error decoding cached offer data - downloading");
					doDownloadOfferData(baseUrl, storeType);
				}
				else {
					OffersLog.d("Offers", "Found the OfferData in the cache " + "[OfferData " + cachedData + "]");
					// Cached data goes through the same path as fresh data, so filtering, rotation
					// and image loading still run; its existing cache expiry is kept.
					cachedOfferData = cachedData;
					offerDataDownloaded(cachedData);
				}
			}
		}
		else {
			OffersLog.d("Offers", "Already got data on startDownload() [controller " + this + "]");
		}
		
		
	}

	@Override
	public OfferConfig getCurrentOfferConfig() {
		return offerData == null ? null : offerData.getOfferConfig();
	}

	/**
	 * Runs on a background thread in the generated subclass; results come back through
	 * offerDataDownloaded or offerDataDownloadFailed.
	 */
	@Background
	public void doDownloadOfferData(String baseUrl, OfferSession.StoreType storeType) {
		// Collect all the info needed for the download and populate a params object
		String bundleId = DeviceUtils.getApplicationName(context);
		OfferDataDownloadParams params = new OfferDataDownloadParams();
		params.baseUrl             = baseUrl;
		params.sdk                 = Config.getCombinedSDKAndAPIString();
		params.screenSize          = DeviceUtils.screenBoundsString(context);
		params.bundleId            = bundleId;
		params.uname               = DeviceUtils.deviceUname(context);
		params.userId              = uuidUtils.getUuid();
		params.setStoreType(storeType);
		// Null until a country code has been saved from a previous successful download.
		params.countryCode         = getCountryCode();
		// Each call reconfigures the shared data controller, so a retry sends freshly gathered
		// params.
		offerDataController.initWithConfig(params, null);
		offerDataController.startDownload(this);
		}
	
	/***
	 * Iterate the offers and for each, check it's in the cache. If not download it.
	 */
	private void downloadOfferImages()
	{
		// Only called after offerData is set; images cannot be fetched without the offer list.
		if (offerData == null) {
			throw new IllegalStateException("No this.offerData");
		}
		
		if (offerData.getOffers() != null)
		{
			for (Offer offer :offerData.getOffers())
			{
				// Offer data contains an offer object (containing image name - url) for each image required
				// Check if the offer itself is in the cache as an Offer object
				// If so, we can report the downloaded image straight away
				Object cachedItem = null;
				try {
					cachedItem = cache.getCacheItemForId(offer.getImageName());
				}
				catch (Throwable t) {
					OffersLog.e("Offers", "Exception occured when trying to retrieve offer item from cache: " + t);
				}
				// A cache hit that is not an Offer is ignored: no download and no callback for
				// that offer.
				if (cachedItem == null)
				{
					OffersLog.d("Offers", "Starting image data download " + "[URL " + offer.getImage() + "]");
					// Start download - will call handler when complete
					offerImageDataClient.downloadImageDataForOffer(offer, this);
				}
				else if (cachedItem instanceof Offer) {
					Offer cachedOffer = (Offer)cachedItem;
					OffersLog.d("Offers", "Found the offer in the cache " + "[offer " + offer + "]");
					// Reuses the cached Offer, which carries its bitmap data, instead of the
					// freshly parsed one.
					if (listener.get() != null) {
						listener.get().OfferDownloaded(cachedOffer);
					}
					if (listener.get() != null) {
						listener.get().OfferDataUpdatedWithConfig(null);
					}
				}
			}
		}
	}

	private String getCountryCode() {
		// Reads prefs only while no code is held in memory; a stored null stays null and is read
		// again next call.
		if (countryCode == null) {		
			// Get from prefs file			
			final SharedPreferences prefs = context.getSharedPreferences("OfferDownloadController", Context.MODE_PRIVATE);
	        if (prefs.contains("countryCode")) {
	        	countryCode = prefs.getString("countryCode", null);
	        }
	        else {
	        	countryCode = null;
	        }
		}
		return countryCode;
	}
	String countryCode;
	private void saveCountryCode(String code) {
		countryCode = code;
		final SharedPreferences prefs = context.getSharedPreferences("OfferDownloadController", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("countryCode", code);
        // commit() writes synchronously; this runs on the UI thread via offerDataDownloaded.
        editor.commit();
	}
	
	/***
	 * Remove any offers that we shouldn't show in android (interstitial, unknown, Samsung)
	 */
	void removeExcludedOffers(List<Offer> offers)
	{
		if (offers == null || offers.isEmpty()) {
			return;
		}
		// Uses the iterator's remove so the list can shrink during the loop without
		// ConcurrentModificationException.
		for (Iterator<Offer> iterator = offers.iterator(); iterator.hasNext(); ) {
		    Offer offer = iterator.next();
		    
	    	// Other offer types fall through the switch and are kept.
	    	switch (offer.getOfferType()) {
	    		case OFFER_TYPE_INTERSTITIAL:
	    		case OFFER_TYPE_UNKNOWN:
	    		case OFFER_TYPE_SAMSUNG:
	    			iterator.remove();
	    			break;
	    	}
		}
	}
	
	
	
	
	void applyRotationAlgorithm(OfferData offerData) {
		if (offerData == null) {
			throw new IllegalArgumentException("No offerData provided");
		}
        
        // Needs a non-null OfferConfig; a null config throws NullPointerException here.
        final OfferListProvider rotationProvider = OfferListProviderFactory.providerForRotationAlgorithm(offerData.getOfferConfig().getDecodedRotationAlgorithm());
        if (rotationProvider == null) {
        	throw new IllegalStateException("Didn't get a provider");
        }
        rotationProvider.initWithOffers(offerData.getOffers());
        // Replaces the offer list with the provider's order or subset.
        offerData.setOffers(rotationProvider.getOffers());
	}
	
	//////////////////////////////
	// OfferImageDataClientResultHandler
	//////////////////////////////	
	
	@Override
	public void downloadFinished(boolean success, Offer offer) {
		// Only treat it as downloaded if image data arrived
		if (offer.getBitmapData() != null) {
			OffersLog.d("Offers", "Image download finished " + "[URL " + offer.getImage() + "]");
			// Caches the whole Offer, bitmap included, keyed by image name, which
			// downloadOfferImages checks on later runs.
			cache.putCacheItemForId(offer.getImageName(), offer, offer.defaultExpiryDate());
			if (listener.get() != null) {
				listener.get().OfferDownloaded(offer);
			}	
			
			if (listener.get() != null) {
				// Null config signals an image-only update, unlike the full config sent after data
				// arrives.
				listener.get().OfferDataUpdatedWithConfig(null);
			}
		} else {
			// Failure depends only on missing bitmap data; the success flag is not consulted.
			OffersLog.e("Offers", "Failed to download image " + "[URL " + offer.getImage() + "]");
		}
	}
	
	
	//////////////////////////////
	// OfferDataControllerListener
	//////////////////////////////
	
	@Override
	@UiThread
	public void offerDataDownloadFailed(String reason) {
		OffersLog.e("Offers", "Failed to download offer data " + "[reason " + reason + "]" + "[tried " + retryCount + "]");
		if (listener.get() != null) {
			// The listener is told of every failure, including ones that will still be retried.
			listener.get().OfferDownloadControllerFailed("Failed to download offer data " + "[reason " + reason + "]" + "[tried " + retryCount + "]");
		}
		
		// Retry twice
		if (retryCount < 2) {
			retryCount++;
			OffersLog.d("Offers", "Retrying download...");
			doDownloadOfferData(baseUrl, storeType);
		}
	}

	@Override
	@UiThread
	public void offerDataDownloaded(OfferData offerData) {
		OffersLog.d("Offers", "Download of offer data succeeded - " + offerData);
		this.offerData = offerData;
		
		// Take out interstitial and any others we shouldn't show in android
		removeExcludedOffers(this.offerData.getOffers());

		// Save to the cache for later
		if (this.offerData != cachedOfferData) {
			cache.putCacheItemForId(cacheKey, this.offerData, this.offerData.getOfferConfig().defaultExpiryDate());
		}
		
		// Save the countryCode for later
		saveCountryCode(this.offerData.getOfferConfig().getCountryCode());
		
		// Apply algorithm if necessary
		this.applyRotationAlgorithm(this.offerData);
		
		// Download the offer images
		downloadOfferImages();
		
		if (listener.get() != null) {
			// Sent after image downloads are started, not after they finish; image results arrive
			// later via downloadFinished.
			listener.get().OfferDataUpdatedWithConfig(offerData.getOfferConfig());
		}		
	}


}
