/*
 * GL-thread callbacks an OpenGLView sends to its delegate. They cover surface creation and resize,
 * a frame split into update and draw steps, and drawing one view's content within given bounds.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Rect;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Told by an {@link OpenGLView} of its surface and of each frame (called on the GL thread).
 */
public interface OpenGLViewDelegate {
    public void onSurfaceCreated(GL10 gl, EGLConfig config);

    public void onSurfaceChanged(GL10 gl, int width, int height);

    /** Update step of a frame */
    public void doUIUpdate();

    /** Draw step of a frame */
    public void doUIDraw();

    /** Draw the view's content in the bounds */
    public void openGLViewDrawInRect(OpenGLView view, Rect bounds);
}
