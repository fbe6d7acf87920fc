/*
 * Two callbacks on either side of the offers GUI's full-screen takeover of the game.
 */
package com.velteno.liboffers.session;

/**
 * Told when the offers GUI takes the whole screen over the game and gives it back.
 */
public interface OfferGUIControllerDelegate
{
	public void guiControllerWillTakeOverScreen();

	public void guiControllerWillResignScreen();
}
