/*
 * Opens an offer and says whether the player must confirm first. The poster set here is where the
 * opening is reported for analytics.
 */
package com.velteno.liboffers.session;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.telemetry.AnalyticsPoster;

import java.util.HashMap;

/**
 * Opens an offer (store page or web page) and reports it to analytics.
 */
public interface OfferActivationHandler
{
	/**
	 * Whether the player must confirm before an offer opens
	 */
	public enum DialogType
	{
		DIALOG_TYPE_NOT_REQUIRED,
		DIALOG_TYPE_OPEN_URL
	}

	/** Opens the offer; data may hold the offer's "index" */
	public void activateOffer(Offer offer, HashMap<String, Object> data);

	/**
	 * The answer picks between opening at once and asking the player first.
	 */
	public DialogType isDialogRequiredForOffer(Offer offer);

	public void setAnalyticsPoster(AnalyticsPoster poster);
}
