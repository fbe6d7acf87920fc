/*
 * Four-phase touch callbacks that follow the MotionEvent lifecycle; each receives the raw event
 * and the view it landed on.
 */
package com.velteno.liboffers.gui.interaction;

import android.view.MotionEvent;
import android.view.View;

/**
 * Raw touches, passed on to the touched node.
 */
public interface TouchEvents {
    public void touchesBegan(MotionEvent event, View view);

    public void touchesMoved(MotionEvent event, View view);

    public void touchesCancelled(MotionEvent event, View view);

    public void touchesEnded(MotionEvent event, View view);
}
