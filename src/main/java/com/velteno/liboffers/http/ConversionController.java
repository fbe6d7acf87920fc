package com.velteno.liboffers.http;

import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

/**
 * Posts conversion tracking events; each call blocks and fills the container with the outcome.
 */
public interface ConversionController
{
	/** Tells the tracker this install started; the result names the source of a conversion, or is null. */
	public void postStartEvent(CallbackContainer<ConversionResponse> callbackContainer, String trackingId, String targetBundleId);

	/** Tells the tracker a store page for the target was opened from the source. */
	public void postStoreEvent(CallbackContainer<String> callbackContainer, String trackingId, String sourceBundleId, String targetBundleId);
}
