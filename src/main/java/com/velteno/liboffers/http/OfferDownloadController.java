package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

/**
 * Downloads the offer data and each offer's image, and tells a listener about them.
 */
public interface OfferDownloadController
{
	/**
	 * Called back with the download results.
	 */
	public interface OfferDownloadControllerListener
	{
		/** The offer data could not be downloaded (told on each failed try). */
		public void OfferDownloadControllerFailed(String reason);

		/** New offer data arrived with this config, or an image arrived (null config). */
		public void OfferDataUpdatedWithConfig(OfferConfig config);

		/** An offer's image arrived: the offer is ready to display. */
		public void OfferDownloaded(Offer offer);
	}

	/** Starts the download from the server at baseUrl, for the given store. */
	public void startDownload(String baseUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener);

	/** The config of the downloaded data, or null before any arrived. */
	public OfferConfig getCurrentOfferConfig();
}
