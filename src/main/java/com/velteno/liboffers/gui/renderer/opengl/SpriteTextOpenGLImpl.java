/*
 * Validates the text arguments, then renders the string into a bitmap that the parent class
 * uploads and draws like any other; only construction differs from SpriteOpenGLImpl.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import com.velteno.liboffers.gui.renderer.imageview.SpriteTextImageViewImpl;
import com.velteno.liboffers.utils.OffersLog;

/**
 * Represents text to be rendered with OpenGL.
 * <p>
 * Based on SpriteOpenGLImpl, drawing the String into a bitmap of the given dimensions (as
 * SpriteTextImageViewImpl does) that becomes the sprite's texture. Each text sprite has its own
 * texture.
 */
public class SpriteTextOpenGLImpl extends SpriteOpenGLImpl {

	/**
	 * Init with string data, rendered into a bitmap of the given dimensions.
	 *
	 * @throws IllegalArgumentException In case of invalid arguments provided
	 */
	public SpriteTextOpenGLImpl(Context context, String identifier, String text, Point dimensions,
            Paint.Align alignment, Typeface typeFace, float size, int color, int backgroundColor) throws IllegalArgumentException {
		super(context);

		if ((identifier == null) || identifier.isEmpty()) {
			throw new IllegalArgumentException("Invalid identifier specified for Sprite");
		}

		if ((text == null) || text.isEmpty()) {
			throw new IllegalArgumentException("Invalid text specified for Sprite");
		}

		if (size <= 0) {
			throw new IllegalArgumentException("Invalid font size specified for Sprite");
		}

		// Rejects the dimensions only when both sides are 0 or less; one positive side, as in
		// (100, 0), passes this check.
		if (dimensions.x <= 0 && dimensions.y <= 0) {
			throw new IllegalArgumentException("Invalid text dimensions specified for Sprite");
		}

		this.identifier = identifier;
		// The bitmap is made here and held nowhere else, so it is freed after the upload.
		this.recycleBitmap = true;
		// Example: two sprites with the identifier "score" get keys that differ in the hash part.
		this.textureKey = "text:" + identifier + ":" + System.identityHashCode(this);

		try {
			// With a zero-sized side there is no bitmap and the sprite draws nothing
			bitmap = SpriteTextImageViewImpl.textBitmap(text, dimensions, alignment, typeFace, size, color, backgroundColor);
			setSizeFromBitmap();
		}
		catch(Throwable error) {
			// Degraded mode - an empty sprite so Offers keeps on functioning
			OffersLog.e("OffersSpriteText", "Error creating text for Sprite");
		}
	}
}
