/*
 * Shows a badge, a stretchable backing image with a line of centred text on top, as an Android
 * FrameLayout that a scene graph drives as a node. initialise attaches the view to the parent view
 * passed in its data, builds both sprites at a corner of the screen and sets a fade-in target;
 * processMessage then changes the text, size and position targets or starts a fade-out. Each
 * update call eases alpha, scale and position part of the way toward those targets, pushing alpha
 * to the sprites and bounds to the view, and removes the node from the scene once a fade-out has
 * finished. shutdown releases the sprites and detaches the view.
 */
package com.velteno.liboffers.gui.bubblegui.badgenode.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.renderer.imageview.SpriteTextImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class BadgeNodeImageViewImpl extends FrameLayout implements SceneNode {


	/**
	 * Top-left corner of the view in pixels; radius() is zero, so setPosition uses these values
	 * directly as the left and top edges.
	 */
	private   PointF                   position;
	private   PointF                   scale;
	private   float                    alpha;
	private   OfferSession.OffersCorner corner;
	private   String                   text;
	/**
	 * Targets that update eases toward; initialise makes targetSize and targetPosition the same
	 * objects as scale and position, so nothing grows or moves until an update message replaces
	 * them.
	 */
	private   PointF                   targetPosition;
	private   PointF                   targetSize;
	private   float                    targetAlpha;

	private   float                 padding;
	private   Point                 textArea;
	private   PointF                textOffset;

	private   Typeface typeface;
	private   int      textColor;
	private   int      textShadowColor;

	/**
	 * Set by a shutdown message; once alpha has faded to within 0.001 of its zero target, update
	 * removes the node from the scene.
	 */
	private boolean shuttingDown;

	private Sprite badgeSprite;
	private Sprite textSprite;

	private float textSize;


	public BadgeNodeImageViewImpl(Context context) {
		super(context);

		setBackgroundColor(0x00000000);

		this.position   = new PointF();
		this.scale      = new PointF();
		this.textArea   = new Point();
		this.textOffset = new PointF();
	}

	@Override
	public void initialise(HashMap<String, Object> initialisationData) {
		OffersLog.d("OffersBadgeNode", "Badge Node Initialisation Data: " + initialisationData);
		// The view joins its parent with zero size and margins pushed far to the negative side;
		// its real bounds come afterwards from setPosition.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, 0);
		params.setMargins(-1000, -1000, 0, 0);

		// The data must carry the parent ViewGroup under the key parentview, because the view is
		// added to it straight away.
		ViewGroup parentView = ((ViewGroup) initialisationData.get("parentview"));

		parentView.addView(this, params);

		shuttingDown = false;

		// Initialise the text string
		text = (String) initialisationData.get("text");

		// Bottom right is used when the data has no corner entry.
		corner = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
		if (initialisationData.containsKey("corner")) {
			corner = (OfferSession.OffersCorner) initialisationData.get("corner");
		}

		// Calculate the scale of the badge model
		float contentScaleFactor = DeviceUtils.contentScaleFactor(getContext());
		// The badge starts at 32 by 32 times the content scale factor, for example 64 by 64 at a
		// factor of 2.
		scale = new PointF(32 * contentScaleFactor, 32 * contentScaleFactor);
		targetSize = scale;

		// Calculate and set the initial position
		setPosition(cornerPosition(corner));
		targetPosition = position;

		// Calculate the location to put the text onscreen
		padding = 8 * contentScaleFactor;
		textArea = new Point(32, 32);
		// Centres the fixed 32 by 32 text area inside the badge: at factor 2 the badge is 64 wide,
		// so the offset is (64 - 32) / 2 = 16 on each axis.
		float textOffsetX = ((scale.x - textArea.x) / 2);
		float textOffsetY = (((scale.y - textArea.y) / 2));
		textOffset = new PointF(textOffsetX, textOffsetY);



		typeface = Typeface.DEFAULT_BOLD;

		textColor = 0xffffffff;
		textShadowColor = 0x00000000;

		//	Stretchy backing to the number
		badgeSprite = new SpriteImageViewImpl(getContext(), "badge", "badge.png", this);

		//	Text which sits on top of the badge (the dynamic bit)
		textSize = 34.0f;
		// The text is passed as both of the first two arguments, drawn centred in textArea, and
		// the sprite also receives this view, like the badge sprite.
		textSprite = new SpriteTextImageViewImpl(getContext(), text, text, this, textArea, Paint.Align.CENTER, typeface, textSize, textColor, textShadowColor );

		// Starting fully transparent with a target of 1 makes update fade the badge in.
		alpha = 0.0f;
		targetAlpha = 1.0f;

		// Sizes both sprite frames before the first update call.
		updateFrames();
	}




	@Override
	public void shutdown() {
		// The null checks let shutdown run more than once; each sprite is released and dropped
		// before the view leaves its parent.
		if (badgeSprite != null) {
			badgeSprite.shutdown();
			badgeSprite = null;
		}
		if (textSprite != null) {
			textSprite.shutdown();
			textSprite = null;
		}

		ViewGroup parent = (ViewGroup)getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}

	/**
	 * Removes node from scene.
	 */
	public void removeFromScene() {
		// A finished fade-out and offerReleased both end up here.
		Scenegraph.getInstance().removeNode(this);
	}


	public void offerReleased(Intent extras){
		removeFromScene();
	};

	@Override
	public void processMessage(HashMap<String, Object> message) {
		OffersLog.d("OffersBadgeNode", "Badge Node received message: " + message);
		String identifier = (String) message.get("identifier");
		// Two identifiers are handled: update with a text rebuilds the text sprite and retargets
		// size and position, while shutdown starts a fade-out; any other identifier changes
		// nothing.
		if (identifier.equals("update")) {

			String updateText = (String) message.get("text");
			if (updateText != null) {
				// We're going to totally redraw the text sprite for now.

				// Shutdown the old textSprite
				textSprite.shutdown();
				textSprite = null;

				// Set the new textSprite
				text = updateText;

				textSprite = new SpriteTextImageViewImpl(
						getContext(),
						text,
						text,
						this,
						textArea,
						Paint.Align.CENTER,
						typeface,
						textSize, textColor, textShadowColor
				);

				// Width grows by 8 per character; for example, "12" gives a target of 24 by 16 times
				// the content scale factor, in the same units as the initial scale.
				float contentScaleFactor = DeviceUtils.contentScaleFactor(getContext());
				targetSize = new PointF((8 + text.length() * 8) * contentScaleFactor, 16 * contentScaleFactor);
				// Recomputed from the new target size, not from the current scale.
				targetPosition = cornerPosition(corner);
			}
		} else if (identifier.equals("shutdown")) {
			// Only the target changes here; update lowers alpha over later frames and removes the
			// node once it arrives.
			targetAlpha = 0;
			shuttingDown = true;
		}
	}

	@Override
	public void update(double ts, double f) {

		// Frames are set from the scale left by the previous call, before this call moves it.
		updateFrames();

		float fadeFactor = 0.4f;
		float fadeChange = (targetAlpha - alpha);

		if (Math.abs(fadeChange) > 0.001f) {
			// Alpha closes 40% of its gap per unit of f, clamped to 0..1; fading in at f = 1 gives
			// 0.4, 0.64, 0.784 and so on.
			alpha = Math.min(Math.max((alpha + fadeFactor * fadeChange * (float)f), 0.0f), 1.0f);
			setAlphaMultiplier(alpha);
		} else {
			// The shutdown removal waits until alpha is within 0.001 of its target.
			if (shuttingDown) {
				removeFromScene();
			}
		}


		// Simulate a spring by moving t=>1 from 0 (t=1 represents the distance at which the spring isn't under any tension
		float scaleFactor = 0.7f;
		// scaleNew is the same object as scale, so the lines below change scale in place.
		PointF scaleNew = scale;

		float scaleChangeX = (float) (targetSize.x - scale.x);
		if (Math.abs(scaleChangeX) > 0.001f) {
			float scaleWand = scaleFactor * scaleChangeX;
			// Width closes 70% of its gap per unit of f, capped at the target: from 32 toward 40
			// at f = 1 gives 37.6. Shrinking is capped at the target as well, so from 32 toward 24
			// the result 26.4 becomes 24 at once.
			scaleNew.x = Math.min(Math.max((scaleNew.x + scaleWand * (float) f), 0.0f), targetSize.x);
		}

		float scaleChangeY = (targetSize.y - scale.y);
		if (Math.abs(scaleChangeY) > 0.001f) {
			// Height eases the same way; at factor 1 the starting 32 drops straight to the 16 set
			// by an update, because of the cap.
			scaleNew.y = Math.min(Math.max((scale.y + scaleFactor * scaleChangeY * (float) f), 0.0f), targetSize.y);
		}



		setScale(scaleNew);

		float positionFactor = 0.7f;
		// positionNew is the same object as position; each axis closes 70% of its gap per unit of
		// f, with no clamp.
		PointF positionNew = position;

		float positionWandX = positionFactor * (float)((targetPosition.x - position.x))*(float)(f);
		float positionWandY = positionFactor * (float)(targetPosition.y - position.y)*(float)(f);

		if ( Math.abs(targetPosition.x - position.x) > 0.001f ) {
			positionNew.x = positionNew.x + positionWandX;
		}

		if ( Math.abs(targetPosition.y - position.y) > 0.001f ) {
			positionNew.y = positionNew.y + positionWandY;
		}



		setPosition(positionNew);
	}





	/**
	 * The badge frame spans the scale truncated to whole pixels; the text frame takes textOffset
	 * as its top-left and textArea as its bottom-right, both fixed after initialise, so only the
	 * badge frame follows the scale.
	 */
	void updateFrames() {
		if (badgeSprite != null) {
			RectF frame = new RectF(0.0f, 0.0f, (int)scale.x, (int)scale.y);
			badgeSprite.setFrame(frame);
		}
		if (textSprite != null) {
			RectF frame = new RectF(textOffset.x, textOffset.y, textArea.x, textArea.y);
			textSprite.setFrame(frame);
		}
	}






	/**
	 * Places targetSize against the screen bounds with y growing downward and a local padding of
	 * zero: on a 1080 by 1920 screen with a 64 by 64 target, bottom right gives (1016, 1856). Top
	 * right also covers any other corner value.
	 */
	private PointF cornerPosition(OfferSession.OffersCorner corner) {
		PointF returnPosition = new PointF(0,0);

		PointF scale = this.targetSize;
		float padding = 0.0f;
		RectF screenBounds = DeviceUtils.screenbounds(getContext());

		switch (corner) {
			case OFFERS_CORNER_TOP_LEFT:
				returnPosition = new PointF(padding, padding);
				break;
			case OFFERS_CORNER_BOTTOM_LEFT:
				returnPosition = new PointF(padding, screenBounds.height() - scale.y - padding);
				break;
			case OFFERS_CORNER_BOTTOM_RIGHT:
				returnPosition = new PointF(screenBounds.width() - scale.x - padding, screenBounds.height() - scale.y - padding);
				break;
			case OFFERS_CORNER_TOP_RIGHT:
			default:
				returnPosition = new PointF(screenBounds.width() - scale.x - padding, padding);
				break;
		}

		return returnPosition;
	}



	/**
	 * ---------------------------------------------------------------------------------------------
	 * All these are required by the interface
	 * ---------------------------------------------------------------------------------------------
	 */

	@Override
	public void setPosition(android.graphics.PointF pos) {
		// Left and top come from the position, right and bottom from the current scale; setScale
		// alone does not resize the view, so the bounds pick up a new scale only at the next
		// setPosition.
		position = pos;

		int left = (int) (position.x - radius());
		int top = (int) (position.y - radius());

		// From API level 11 the bounds are set on the view directly; on older levels they go
		// through the margins of the layout parameters followed by a layout request.
		if (DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)) {
			setLeft(left);
			setTop(top);
			setRight((int) scale.x + left);
			setBottom((int) scale.y + top);
		} else {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			if (layoutParams instanceof MarginLayoutParams) {
				MarginLayoutParams lp = (MarginLayoutParams) layoutParams;
				lp.setMargins(left, top, (int) scale.x + left, (int) scale.y + top);
			}
			setLayoutParams(layoutParams);
			requestLayout();
		}
	}

	@Override
	public android.graphics.PointF position() {
		return position;
	}

	/**
	 * Speed, direction, velocity and rotation are not stored; their getters return zero or null.
	 */
	@Override
	public void setSpeed(float speed) {

	}

	@Override
	public float speed() {
		return 0.0f;
	}

	@Override
	public void setDirection(android.graphics.PointF direction) {
	}

	@Override
	public android.graphics.PointF direction() {
		return null;
	}

	@Override
	public android.graphics.PointF velocity() {
		return null;
	}

	@Override
	public void setScale(android.graphics.PointF scale) {
		this.scale = scale;
	}

	@Override
	public android.graphics.PointF scale() {
		return scale;
	}

	@Override
	public void setRotation(android.graphics.PointF rotation) {
	}

	@Override
	public android.graphics.PointF rotation() {
		return null;
	}

	/**
	 * A zero radius makes setPosition treat position as the top-left corner rather than a centre.
	 */
	@Override
	public float radius() {
		return 0.0f;
	}

	@Override
	public void setCollisionEnabled(boolean enabled) {

	}

	@Override
	public boolean collisionEnabled() {
		return false;
	}

	@Override
	public void setAllowCollisionChanges(boolean changes) {

	}

	@Override
	public boolean allowCollisionChanges() {
		return false;
	}

	/**
	 * Both hitTest overloads report no hit for any point.
	 */
	@Override
	public boolean hitTest(android.graphics.PointF testPoint) {
		return false;
	}

	@Override
	public void draw(float[] projectionMatrix) {

	}

	@Override
	public boolean hitTest(android.graphics.PointF testPoint, float testRadius) {
		return false;
	}

	/**
	 * Keeps the value for alphaMultiplier and passes it to whichever sprites still exist.
	 */
	@Override
	public void setAlphaMultiplier(float alpha) {
		this.alpha = alpha;
		if (badgeSprite != null) badgeSprite.updateAlpha(alpha);
		if (textSprite != null) textSprite.updateAlpha(alpha);
	}

	@Override
	public float alphaMultiplier() {
		return alpha;
	}
}
