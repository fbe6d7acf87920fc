/*
 * Records a pan gesture as two motion events, start then end, in the inherited events list,
 * together with the x/y movement delta the caller supplies.
 */
package com.velteno.liboffers.gui.interaction.gestures;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Pan gesture recognizer.
 */
public class PanGestureRecognizer extends GestureRecognizer {

	private PointF delta;

	public PanGestureRecognizer(MotionEvent startEvent, MotionEvent endEvent, float dX, float dY) {
		super();

		events = new ArrayList<MotionEvent>(2);
		events.add(startEvent);
		events.add(endEvent);

		delta = new PointF(dX, dY);
	}

	public PointF getDelta() { return delta; }
}
