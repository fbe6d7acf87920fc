/*
 * Static entry point for offer sessions: it builds an OfferSessionImpl and cannot itself be
 * instantiated.
 */
package com.velteno.liboffers;

import android.content.Context;

/**
 * Makes offer sessions
 */
public class OfferSessionFactory {

	/**
	 * Start a new session: downloads the offers for the store type and readies the UI theme
	 * @throws IllegalArgumentException for a null listener or a null or empty theme
	 */
	public static OfferSession getInstance(OfferSessionListener listener, String theme, OfferSession.StoreType storeType, Context context) throws IllegalArgumentException {
		// The factory checks nothing itself, so any IllegalArgumentException comes from the
		// OfferSessionImpl constructor.
		return new OfferSessionImpl(listener, theme, storeType, context);
	}

	private OfferSessionFactory() {
	}
}
