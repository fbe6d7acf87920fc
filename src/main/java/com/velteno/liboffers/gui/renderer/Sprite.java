package com.velteno.liboffers.gui.renderer;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Represents an image to be rendered.
 */
public interface Sprite {

    /**
     * Called for performing clean up of Sprite.
     * <p>
     * Needs to be called before releasing references to it.
     *
     */
    public void shutdown();

    /**
     * Sets the frame for this sprite.
     *
     * @param frame
     */
    public void setFrame(RectF frame);

    /**
     * Sets the matrix for this sprite.
     *
     * @param matrix
     */
    public void setMatrix(float[] matrix);

    /**
     * Updates the alpha transparency value.
     *
     * @param alpha
     */
    public void updateAlpha(final float alpha);

    /**
     * Returns the sprite's identifier.
     *
     * @return
     */
    public String getIdentifier();

    /**
     * Sets the scale for this sprite.
     *
     * @param scaleX
     * @param scaleY
     */
    public void setScale(float scaleX, float scaleY);

    /**
     * Sets the width for this sprite.
     *
     * @param width
     */
    public void setWidth(int width);

    /**
     * Sets the height for this sprite.
     *
     * @param height
     */
    public void setHeight(int height);

    /**
     * Sets the rotation for this sprite.
     *
     * @param point
     */
    public void setRotation(PointF point);

    /**
     * Sets the position for this sprite.
     *
     * @param point
     */
    public void setPosition(PointF point);

    /**
     * Draw this sprite with the specified matrix.
     *
     * @param matrix
     */
    public void drawWithProjectionMatrix(float[] matrix);
}
