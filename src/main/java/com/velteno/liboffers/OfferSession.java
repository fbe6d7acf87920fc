/*
 * Declares an offers session: enums describing the install store, screen corner, update rate and
 * update driver, plus methods to close the session, show or hide its UI over an activity, and take
 * the activity's state, configuration and pause/resume callbacks. Callers forward each matching
 * Activity callback to the method of the same purpose. StoreType and OffersFrameInterval carry one
 * fixed value per constant: a header string or a tick count.
 */
package com.velteno.liboffers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The public offers API: one session per game, made by {@link OfferSessionFactory}.
 * The engine plug-in passes the enums below as ordinals, so their order is fixed: new values go
 * at the end.
 */
public interface OfferSession {

	/** The store the game was installed from; sent to the offers server as a header value. */
	public enum StoreType {
		/**
		 * With ordinals passed in, 0 maps to googleplay, 1 to amazon and 2 to samsung.
		 */
		STORE_TYPE_GOOGLEPLAY("googleplay"),
		STORE_TYPE_AMAZON("amazon"),
		STORE_TYPE_SAMSUNG("samsung");

		private final String headerValue;

		StoreType(String headerValue) {
			this.headerValue = headerValue;
		}

		/** The value of the x-crystal-storetype header */
		public String getHeaderValue() {
			return headerValue;
		}
	}

	/** The screen corner the bubbles come from */
	public enum OffersCorner {
		/**
		 * Ordinals run 0 to 3 in the order top-left, top-right, bottom-left, bottom-right.
		 */
		OFFERS_CORNER_TOP_LEFT,
		OFFERS_CORNER_TOP_RIGHT,
		OFFERS_CORNER_BOTTOM_LEFT,
		OFFERS_CORNER_BOTTOM_RIGHT
	}

	/** How often the UI updates, in 60 Hz ticks per update */
	public enum OffersFrameInterval {
		/**
		 * Larger values mean fewer updates: at 60 ticks a second, 1 gives 60 updates a second, 2
		 * gives 30 and 3 gives 20, so LOW is the smallest interval and the most frequent updates.
		 */
		OFFERS_FRAME_INTERVAL_LOW(1),
		OFFERS_FRAME_INTERVAL_MEDIUM(2),
		OFFERS_FRAME_INTERVAL_HIGH(3);

		private final int value;

		OffersFrameInterval(int value) {
			this.value = value;
		}

		/** 60 Hz ticks per update */
		public int getValue() {
			return value;
		}
	}

	/** What drives the UI updates: its own timer, or each frame drawn */
	public enum OffersUpdateMethod {
		TIMER,
		LINKED_TO_DRAW
	}

	/** Close this session */
	void closeSession();

	/** Activate the UI over an activity, in a corner, with an update frame interval */
	void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval interval) throws IllegalArgumentException;

	/** Deactivate the UI */
	void deactivateUI();

	/**For the Activity onSaveInstanceState */
	void onSaveInstanceState(Activity activity, Bundle outState);

	/**For the Activity onRestoreInstanceState */
	void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

	/**For the Activity onConfigChanged */
	void onConfigurationChanged(Activity activity, Configuration newConfig);

	/**For the Activity onPause */
	void onPause();

	/**For the Activity onResume */
	void onResume();
}
