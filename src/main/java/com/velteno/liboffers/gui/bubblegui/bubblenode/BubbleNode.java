/*
 * Contract for a bubble that reacts to offer broadcasts delivered as intents and exposes its icon
 * sizing and floating speed to the states that animate it.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.Intent;
import android.graphics.PointF;

/**
 * An offer bubble: told of the offer broadcasts (each node checks "ownerhashcode" itself), and
 * with an icon its states scale and move.
 */
public interface BubbleNode {
	public void activateOffer(Intent intent);

	public void closeOffer(Intent intent);

	public void removeNode(Intent intent);

	public void offerReleased(Intent intent);

	public void setIconScale(float scale);

	/** The icon's size relative to the bubble's radius */
	public float iconScaleFactor();

	public void setIconOffset(PointF offset);

	/** The speed the bubble settles to when floating */
	public float targetSpeed();
}
