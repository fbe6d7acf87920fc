/*
 * Abstract holder for a gesture's touch events; the base leaves events null, so subclasses must
 * fill it.
 */
package com.velteno.liboffers.gui.interaction.gestures;

import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Base of the recognised gestures: the touch events that made the gesture.
 */
public abstract class GestureRecognizer {

	protected ArrayList<MotionEvent> events;

	protected GestureRecognizer() {
	}
}
