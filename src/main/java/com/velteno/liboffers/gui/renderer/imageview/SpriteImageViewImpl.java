package com.velteno.liboffers.gui.renderer.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents an image to be rendered, implemented on top of Android's
 * ImageView.
 */
public class SpriteImageViewImpl extends ImageView implements Sprite {

	private Point position;
	/**
	 * The bitmap constructors leave this null; setRotation assigns it before use.
	 */
	private Point rotation;
	private int width;
	private int height;

	private String identifier;
	
	/**
	 * Default constructor
	 */
	protected SpriteImageViewImpl(Context context) {
		super(context);

		// This constructor adds the view to no parent; a subclass must add it itself.
		position = new Point(0, 0);
		rotation = new Point(0, 0);
	}

	/**
	 * Init with a bitmap (used by Sprite creator)
	 *
	 * @param identifier
	 * @param bitmap
	 * @param viewGroup
	 * @throws IllegalArgumentException In case of invalid arguments provided
	 */
	public SpriteImageViewImpl(Context context, String identifier, Bitmap bitmap, ViewGroup viewGroup) throws IllegalArgumentException {
		super(context);
			
		// Validate arguments
		if ((identifier == null) || identifier.isEmpty()) {
				throw new IllegalArgumentException("Invalid identifier specified for Sprite");
		}

		if (bitmap == null) {
				throw new IllegalArgumentException("Invalid image specified for Sprite");
		}

		if (viewGroup == null) {
				throw new IllegalArgumentException("Invalid view group specified for Sprite");
		}

		this.identifier = identifier;
		position = new Point(0, 0);

		setBackgroundColor(Color.TRANSPARENT);
		setImageBitmap(bitmap);
		
        // Zero size with a large negative margin keeps the sprite off-screen until a frame is
        // applied.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, 0);
        params.setMargins(-1000, -1000, 0, 0);
		viewGroup.addView(this, params);
	}
	
	/**
	 * Loads gfx data.
	 * 
	 * @param identifier
	 * @param name
	 * @param viewGroup
	 * @throws IllegalArgumentException In case of invalid arguments provided
	 */
	public SpriteImageViewImpl(Context context, String identifier, String name, ViewGroup viewGroup) throws IllegalArgumentException {
		super(context);
			
		// Validate arguments
		if ((identifier == null) || identifier.isEmpty()) {
				throw new IllegalArgumentException("Invalid identifier specified for Sprite");
		}

		if ((name == null) || name.isEmpty()) {
			throw new IllegalArgumentException("Invalid asset specified for Sprite");
		}

		if (viewGroup == null) {
				throw new IllegalArgumentException("Invalid view group specified for Sprite");
		}

		this.identifier = identifier;
		position = new Point(0, 0);

		setBackgroundColor(Color.TRANSPARENT);

		// Load the image
		final Theme theme = ThemeManager.getInstance().activeTheme();
		Bitmap image = null;
		InputStream is = null;
		
		// A missing asset or a failed decode is only logged; the sprite is still added, with no
		// image.
		try {
			is = theme.openAsset(name, getContext(), "images");
			try {
				image = BitmapFactory.decodeStream(is);
			} finally {
				// Always close the stream; a missing stream is reported as a failure
				try { is.close(); } catch (IOException e) {}
			}
		} catch (final IOException exception) {
			OffersLog.e("OffersSprite", "Failed to create sprite " + name);
			OffersLog.e("OffersSprite", exception.getLocalizedMessage());
		} catch (final NullPointerException exception) {
			OffersLog.e("OffersSprite", "Failed to create sprite " + name);
			OffersLog.e("OffersSprite", exception.getLocalizedMessage());
		}
		
		if (image != null) {
			setImageBitmap(image);
		}

		// Added with default layout parameters, unlike the bitmap constructor, which places the
		// sprite off-screen.
		viewGroup.addView(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#shutdown()
	 */
	@Override
	public void shutdown() {
		final ViewGroup parent = (ViewGroup)getParent();
		
		if (parent != null) {
			parent.removeView(this);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#setPosition(android.graphics.PointF)
	 */
	@Override
	public void setPosition(final PointF newPosition) {
		// Coordinates are truncated toward zero, for example 10.9 becomes 10 and -0.5 becomes 0.
		position = new Point((int)newPosition.x, (int)newPosition.y);
		applyFrame();
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#setFrame(android.graphics.RectF)
	 */
	@Override 
	public void setFrame(final RectF newFrame) {
		position = new Point((int)newFrame.left, (int)newFrame.top);
		// Right and bottom are taken as width and height, not edges; for example (5, 5, 40, 20)
		// gives a 40x20 frame at (5, 5).
		width = (int)newFrame.right;
		height = (int)newFrame.bottom;
		applyFrame();
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#setMatrix(float[])
	 */
	@Override
	public void setMatrix(final float[] matrix) {
		// Not needed
	}

	/**
	 * Draws this ImageView on a Canvas.
	 *
	 * @param canvas
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#updateAlpha(float)
	 */
	@Override
	public void updateAlpha(final float alpha) {
		if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)) {
            // Only available on API 11 and up
            setAlpha(alpha);
		} else {
			if (getDrawable() != null) {
				// The API level 11 setAlpha takes 0 to 1; the drawable takes 0 to 255, for example
				// 0.5 gives 127.
				getDrawable().setAlpha((int)(alpha * 255.0f));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#getIdentifier()
	 */
	public String getIdentifier() {
		return identifier;
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#setScale(float, float)
	 */
	@Override
	public void setScale(final float scaleX, final float scaleY) {
			// View.setScaleX and setScaleY exist only from API level 11; below that the scale is
			// not applied.
			if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)) {
				super.setScaleX(scaleX);
				super.setScaleY(scaleY);
			}
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#setWidth(int)
	 */
	@Override
	public void setWidth(int newWidth) {
		width = newWidth;
		applyFrame();
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#setHeight(int)
	 */
	@Override
	public void setHeight(int newHeight) {
		height = newHeight;
		applyFrame();
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#setRotation(android.graphics.PointF)
	 */
	@Override
	public void setRotation(final PointF newRotation) {
		// Stored truncated to whole values; applyFrame does not use rotation, so only position,
		// width and height reach the layout.
		rotation = new Point((int)newRotation.x, (int)newRotation.y);
		applyFrame();
	}

	/*
	 * (non-Javadoc)
	 * @see com.velteno.liboffers.gui.renderer.Sprite#drawWithProjectionMatrix(float[])
	 */
	@Override
	public void drawWithProjectionMatrix(float[] matrix) {
		// Not needed in Android
	}
	
	/**
	 * Applies the current frame values.
	 */
	@SuppressLint("WrongCall")
	void applyFrame() {
		// Bypasses layout and sets the view bounds directly. A later layout pass can overwrite
		// them.
		super.setFrame(position.x, position.y, position.x + width, position.y + height);
	}
}
