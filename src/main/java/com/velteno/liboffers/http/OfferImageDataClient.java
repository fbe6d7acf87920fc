package com.velteno.liboffers.http;

import com.velteno.liboffers.model.Offer;

/**
 * Implementations of this interface call a method in
 * {@link OfferImageDataClientResultHandler} when downloading an image
 * completes.
 * 
 */
public interface OfferImageDataClient {

	/*
	 * Downloads Image data for an OfferObject
	 * 
	 * @param offer The OfferObject for which image data should be downloaded
	 * 
	 * @param resultHandler The object to call once the image has downloaded
	 */
	void downloadImageDataForOffer(Offer offer,
			OfferImageDataClientResultHandler resultHandler);

	/**
	 * Methods in this interface are called when a image download in an
	 * OfferImageDataClient completes.
	 * 
	 */
	public interface OfferImageDataClientResultHandler {

		/**
		 * Called when an image download completes successfully or fails to
		 * download.
		 * 
		 * @param success
		 *            Returns true if the download succeeded, false if the
		 *            download failed for any reason
		 * 
		 * @param offer
		 *            The offer object for which the image was downloaded
		 */
		void downloadFinished(boolean success, Offer offer);
	}

}
