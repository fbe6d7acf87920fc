/*
 * Callbacks the game implements so the offers UI can take over drawing and report when it opens
 * and closes.
 */
package com.velteno.liboffers;

/**
 * Told by the session when the game should stop or restart drawing under the offers UI, and when
 * the offers are released over the game or closed again.
 */
public interface OfferSessionListener {
	void pauseDrawing();

	void restartDrawing();

	void offersReleased();

	void offersClosed();
}
