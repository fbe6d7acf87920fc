/*
 * Wraps the single MotionEvent of a tap as a gesture.
 */
package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Tap gesture recognizer.
 */
public class TapGestureRecognizer extends GestureRecognizer {

	public TapGestureRecognizer(MotionEvent tapEvent) {
		super();

		// Capacity 1, because a tap holds only its one event.
		events = new ArrayList<MotionEvent>(1);
		events.add(tapEvent);
	}
}
