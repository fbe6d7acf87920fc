/*
 * Creates and destroys the EGL contexts a GLSurfaceView renders into. It requests OpenGL ES 2 by
 * default and remembers the first config it sees so getDefaultConfig can return it.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLSurfaceView;

import com.velteno.liboffers.utils.OffersLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class OpenGLContextFactory implements GLSurfaceView.EGLContextFactory {

	@Override
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
		// Passing no shared context means the new context shares no textures or buffers with any
		// other context.
		return createContext(egl, display, config, 2.0, EGL10.EGL_NO_CONTEXT);
	}
	
	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config, double glesVersion, EGLContext sharedContext) {

		if(config == null) {
			throw new IllegalStateException("Invalid config specified");
		}
		
		OffersLog.d("Offers", "creating OpenGL ES " + glesVersion + " context");
		
		// Only the first config is kept.
		if(defaultConfig == null && config != null) {
			defaultConfig = config;
		}

	    // The attribute list is key/value pairs ending in EGL_NONE; the version is truncated to an
	    // int, so 2.0 gives 2 and 3.1 would give 3.
	    int[] attrib_list = {contextClientVersion, (int)glesVersion, EGL10.EGL_NONE };
	    EGLContext retEGLContext = egl.eglCreateContext(display, config, sharedContext, attrib_list);

		return retEGLContext;
	}

	@Override
	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
		egl.eglDestroyContext(display, context);
	}
	
	public EGLConfig getDefaultConfig() {
		return defaultConfig;
	}

	private EGLConfig defaultConfig;
    // EGL_CONTEXT_CLIENT_VERSION
    private static int contextClientVersion = 0x3098;
}
