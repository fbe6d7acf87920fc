/*
 * GL-thread callbacks for the surface lifecycle and per-frame work; OpenGLRendererWrapper calls
 * doUIUpdate and then doUIDraw on every frame.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.graphics.Rect;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Told by an {@link OpenGLRendererWrapper} of the surface and of each frame (called on the GL
 * thread).
 */
public interface OpenGLRendererDelegate {
    public void onSurfaceCreated(GL10 gl, EGLConfig config);

    public void onSurfaceChanged(GL10 gl, int width, int height);

    public void doUIUpdate();

    public void doUIDraw();

    /**
     * Draws the given view's content inside the bounds rectangle.
     */
    public void openGLViewDrawInRect(OpenGLView view, Rect bounds);
}
