/*
 * Callback slots for offer events; the last constant only counts them.
 */
package com.velteno.offersunityplugin;

enum OffersCallbackIdentifier {
	PAUSEDRAWING,
	RESTARTDRAWING,
	OFFERSRELEASED,
	OFFERSCLOSED,
	OFFERS_CALLBACK_LAST_ITEM
}
