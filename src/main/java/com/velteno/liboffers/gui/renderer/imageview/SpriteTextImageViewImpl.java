package com.velteno.liboffers.gui.renderer.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.velteno.liboffers.utils.OffersLog;

/**
 * Represents text to be rendered.
 * <p>
 * Based on SpriteImageViewImpl but with extra functionality to convert a String
 * into bitmap image data in order to display it like any Android ImageView.
 */
@SuppressWarnings("UnusedDeclaration")
public class SpriteTextImageViewImpl extends SpriteImageViewImpl {
	/**
	 * Init with string data, rendered into a bitmap of the given dimensions.
	 *
	 * @param identifier
	 * @param text
	 * @param viewGroup
	 * @param dimensions
	 * @param alignment
	 * @param typeFace
	 * @param size
	 * @param color
	 * @param backgroundColor
	 * @throws IllegalArgumentException In case of invalid arguments provided
	 */
	public SpriteTextImageViewImpl(Context context, String identifier, String text, ViewGroup viewGroup,
            Point dimensions, Paint.Align alignment, Typeface typeFace, float size,
            int color, int backgroundColor) throws IllegalArgumentException {
		super(context);
		
		// Validate arguments
			if ((identifier == null) || identifier.isEmpty()) {
				throw new IllegalArgumentException("Invalid identifier specified for Sprite");
			}

			if ((text == null) || text.isEmpty()) {
				throw new IllegalArgumentException("Invalid text specified for Sprite");
			}

			if (viewGroup == null) {
				throw new IllegalArgumentException("Invalid view group specified for Sprite");
			}
	
			// Zero and negative font sizes are rejected before any drawing.
			if (size <= 0) {
				throw new IllegalArgumentException("Invalid font size specified for Sprite");
			}
	
			// Only rejected when both sides are non-positive; a single non-positive side falls
			// through and produces no bitmap.
			if (dimensions.x <= 0 && dimensions.y <= 0) {
				throw new IllegalArgumentException("Invalid text dimensions specified for Sprite");
			}

		try {
			// Normal case
			final Bitmap bitmap = textBitmap(text, dimensions, alignment, typeFace, size, color, backgroundColor);
			if (bitmap != null) {
				setImageBitmap(bitmap);
			}
		}
		catch(Throwable error) {
		  // Degraded mode- just add as an empty ImageView so Offers keeps on functioning
          OffersLog.e("OffersSoriteText", "Error creating text for Sprite");
		}

		// Added even after a rendering failure, so callers always get an attached view.
		viewGroup.addView(this);
	}

	/**
	 * Draws the text centred in a bitmap of the given dimensions; null when a side is not
	 * positive.
	 */
	public static Bitmap textBitmap(String text, Point dimensions, Paint.Align alignment, Typeface typeFace, float size,
            int color, int backgroundColor) {
		final Paint paint = new Paint();
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setTextAlign(alignment);
		paint.setTypeface(typeFace);

		// Ascent is negative and descent positive, so this is the rounded text height offset.
		// For example ascent -12 and descent 3 give (-11 + 3.5) = -7 after truncation.
		final int baseline = (int)((int)(paint.ascent() + 0.5f) + paint.descent() + 0.5f);

		int textwidth = dimensions.x;
		int textheight = dimensions.y;

		// With a zero-sized side no bitmap is drawn.
		if (textwidth <= 0 || textheight <= 0) {
			return null;
		}
		final Bitmap bitmap = Bitmap.createBitmap(textwidth, textheight, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(backgroundColor);

		// x is the horizontal centre, so the alignment decides how the text sits around it.
		canvas.drawText(text, textwidth / 2, (textheight + baseline) / 2 + Math.abs(baseline), paint);
		return bitmap;
	}
}
