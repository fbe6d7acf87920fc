/*
 * A plain mutable holder filled field by field before a request; every field is a public String
 * that starts out null.
 */
package com.velteno.liboffers.http;

import com.velteno.liboffers.OfferSession;

/**
 * What an offer data request sends to the server.
 */
public class OfferDataDownloadParams
{
	public String baseUrl;
	public String sdk;
	public String screenSize;
	public String bundleId;
	public String uname;
	public String userId;
	public String countryCode;
	public String storeType;

	/** Sets the store type header value for the store (null for none). */
	public void setStoreType(OfferSession.StoreType storeType)
	{
		// A null store clears the header value instead of throwing.
		this.storeType = (storeType == null) ? null : storeType.getHeaderValue();
	}
}
