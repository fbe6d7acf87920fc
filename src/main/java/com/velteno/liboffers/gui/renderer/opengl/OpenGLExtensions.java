/*
 * Reads the driver's GL extension string once and records whether GL_EXT_debug_marker is among its
 * space-separated names.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.opengl.GLES20;

import com.velteno.liboffers.utils.OffersLog;

public class OpenGLExtensions {
	
	public static void cacheOpenGLESExtensions() {
		// The cached flag is set only after a non-null string is read, so a call made with no
		// current GL context can be retried later.
		if(!extensionsCached) {
			String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
			
			if(extensions != null) {
				String[] extensionArray = extensions.split(" ");
				OffersLog.d("Offers", "Caching OpenGL extensions", false);
				for(String extension: extensionArray) {
					OffersLog.d("Offers", "OpenGL extension: " + extension, false);
					if("GL_EXT_debug_marker".equals(extension)) {
						debugMarkerSupported = true;
					}
				}
	
				extensionsCached = true;
			}
		}
	}

	private static boolean extensionsCached = false;
	private static boolean debugMarkerSupported = false;

	public static void pushGroupMarker(String flag) {
	}

	public static void popGroupMarker() {
	}
}
