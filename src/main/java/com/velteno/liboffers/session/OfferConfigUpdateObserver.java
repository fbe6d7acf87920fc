/*
 * Callback that receives the new offer config each time the config is updated.
 */
package com.velteno.liboffers.session;

import com.velteno.liboffers.model.OfferConfig;

/**
 * Told of each new offer config
 */
public interface OfferConfigUpdateObserver
{
	public void offerConfigUpdated(OfferConfig offerConfig);
}
