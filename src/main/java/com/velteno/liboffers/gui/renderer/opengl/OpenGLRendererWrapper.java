/*
 * Adapter between GLSurfaceView and the delegate, which lets the delegate be swapped or cleared
 * while the GL thread keeps calling in.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView renderer: passes the surface events on to its delegate, and for each frame
 * asks it to update and then to draw. With no delegate (after cleanup) frames do nothing.
 */
public class OpenGLRendererWrapper implements GLSurfaceView.Renderer {

    /**
     * Volatile because setDelegate can run on a thread other than the GL thread that reads the
     * field, so the next frame sees the change.
     */
    private volatile OpenGLRendererDelegate delegate;

    public OpenGLRendererWrapper(OpenGLRendererDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDelegate(OpenGLRendererDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The field is read into a local once, so a concurrent setDelegate(null) between the check
        // and the call cannot cause a NullPointerException.
        OpenGLRendererDelegate current = delegate;
        if(current != null) {
            current.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        OpenGLRendererDelegate current = delegate;
        if(current != null) {
            current.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        OpenGLRendererDelegate current = delegate;
        if(current != null) {
            // Update runs before draw, so each frame shows the state it has just computed.
            current.doUIUpdate();
            current.doUIDraw();
        }
    }
}
