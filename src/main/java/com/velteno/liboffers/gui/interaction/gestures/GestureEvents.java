/*
 * A single callback that receives a recognizer; its subclass tells which gesture it is.
 */
package com.velteno.liboffers.gui.interaction.gestures;

/**
 * Recognised gestures (tap, pan), passed on to the touched node.
 */
public interface GestureEvents {
    public void gestureRecognized(GestureRecognizer gesture);
}
