/*
 * Runs one offer bubble drawn with OpenGL ES 2.0 sprites. initialise reads a property map to size
 * the bubble, place it just off screen at a chosen corner and aim it inward, then builds a
 * named-state machine; the states move the bubble by reading and writing position, direction,
 * speed, scale, rotation and alpha through the public accessors. Each frame, update applies queued
 * events, advances the state machine, rebuilds the sprite matrices and advances the spin, and draw
 * renders the offer icon, bubble and reflection in that order. Touches and gestures go straight to
 * the state machine. Intent handlers act only when the intent's owner hash code matches this node,
 * and defer sprite shutdown and scene removal to the next update through a concurrent queue.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNodeBroadcastReceiver;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateClose;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateCorner;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFadeOff;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateFloating;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateIntroDelay;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStatePop;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateRelease;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateReleaseWithVelocity;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateSwipeOffRight;
import com.velteno.liboffers.gui.bubblegui.bubblenode.states.BubbleNodeStateTransitionToCorner;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.misc.StateMachine;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Concrete implementation of a single offer to be displayed as a bubble
 * in the offer user interface.
 */
public class BubbleNodeOpenGLImpl implements BubbleNode, TouchEvents, GestureEvents, SceneNode {
	///
	/// Attributes
	///
	private Context context;

	/**
	 * Offer icon, bubble and reflection sprites; any of them may be null, either because
	 * initialise had no asset for it or because shutdownSprites has released it.
	 */
	private Sprite offerSprite;
	private Sprite bubbleSprite;
	private Sprite reflectionSprite;

	private Offer offer;
	
	private StateMachine stateMachine;

	private BubbleNodeBroadcastReceiver broadcastReceiver;
	
	/**
	 * Index reported alongside the offer to the telemetry handler and gui session.
	 */
	private int offerIndex;

	/**
	 * Bubble diameter after the size, scale and content scale factor are applied, clamped to at
	 * least 75; radius() is half of it.
	 */
	private float diameter;

	/**
	 * Reference speed, 30 unless overridden; update divides by it, so the spin rate scales with
	 * speed relative to this value.
	 */
	private float targetSpeed;

	/**
	 * Spin rate in radians, converted from the "rotationRateZ" property given in degrees; 0 means
	 * the bubble never spins.
	 */
	private float rotationRate;
	
	private float iconScale;
	
	/**
	 * Holds event names ("shutdownSprites", "removeFromScene") that the intent handlers add and
	 * that processEvents drains at the start of each update.
	 */
	Queue eventQueue;
	
	OfferGuiSession guiSession;
	
	OfferGuiTelemetryHandler telemetryHandler;

	// Parameters that are available to the states through accessors
	private PointF position;
	/**
	 * Unit vector of travel once set through setDirection or the corner direction; velocity()
	 * multiplies it by speed.
	 */
	private PointF direction;
	private PointF rotation;
	private PointF scale;
	private float speed;
	private float alphaMultiplier;
	private boolean collisionEnabled;
	/**
	 * Set false during initialise; states read and change these two flags through the accessors.
	 */
	private boolean allowCollisionChanges;
	private float iconRadius;
	/**
	 * Radius used to scale the offer icon's matrix; initialise sets it to radius times iconScale.
	 */
	private PointF iconOffset;
		
	///
	/// Class constructor
	///
	public BubbleNodeOpenGLImpl(Context context) {
		// Only allocates state; initialise must run before update, draw or touch handling, because
		// it creates the sprites and the state machine.
		this.context = context;
		
		this.iconOffset = new PointF();
		this.position = new PointF();
		this.rotation = new PointF();
		this.scale = new PointF();
		this.direction = new PointF();
		
		// The receiver holds this node and the context, and is shut down in shutdown().
		this.broadcastReceiver = new BubbleNodeBroadcastReceiver(this, this.getContext());
		
		this.eventQueue = new ConcurrentLinkedQueue();
	}

	
	///
	/// Initialisation
	///
	public void initialise(HashMap<String, Object> properties) {
        // Step 1.  Fetch out parameters
        OffersLog.d("OffersBubbleNode", "initialise", false);
        
        // Extract the data bit out of the initialisation properties
        this.offerIndex = (Integer)properties.get("index");
        
        // Default icon offset, speed and alpha multiplier
        this.iconOffset.x = 0;
        // Defaults applied before the property overrides that follow.
        this.iconOffset.y = 0;
        
        targetSpeed = 30.0F;
        this.alphaMultiplier = 1.0f;
        
        // Extract the telemetry handler
        if (properties.containsKey("telemetryHandler")) {
        	this.telemetryHandler = (OfferGuiTelemetryHandler)properties.get("telemetryHandler");
        }
        
        // Extract the gui session
        if (properties.containsKey("guiSession")) {
        	this.guiSession = (OfferGuiSession)properties.get("guiSession");
        }
        
        // Extract the speed
        if (properties.containsKey("speed")) {
        	targetSpeed = (Float)properties.get("speed");
        }
        
        // A missing "rotationRateZ" gives 0 radians, so the bubble does not spin.
        rotationRate = (float)Math.toRadians(properties.containsKey("rotationRateZ") ? (Float)properties.get("rotationRateZ") : 0);
        
        // Step 2.  Create the images.
        
        // Extract the offer data bit out of the initialisation properties
        offer = (Offer)properties.get("offerData");
        
        // The offer must supply a bitmap; without one initialise throws before any sprite or state
        // machine exists.
        Bitmap offerBmp = offer.getPurgableBitmap();
        if (offerBmp == null) {
        	throw new IllegalStateException("Failed to get purgeable bitmap from offer data");
        }
       
        // Create the sprite
        offerSprite = new SpriteOpenGLImpl(this.getContext(), offer.getId().toString(), offerBmp, true);
       
        // Create the sprites from the relevant asset names
        String imgfilename = null;
        if (properties.containsKey("image")) {
        	imgfilename = (String)properties.get("image");
        }
        // The bubble sprite exists only when an "image" asset name is given; the matrix and draw
        // code skip a null sprite.
        if (imgfilename != null) {
        	bubbleSprite = new SpriteOpenGLImpl(this.getContext(), "bubble", imgfilename);
        }

        // Optionally add a reflection
        boolean reflections = properties.containsKey("reflectionsEnabled") ? (Boolean)properties.get("reflectionsEnabled") : false;
        // A reflection needs both "reflectionsEnabled" true and a "reflection" asset name.
        if (reflections) {
        	String reffilename = null;
        	if (properties.containsKey("reflection")) {
        		reffilename = (String)properties.get("reflection");
        	}
        	if (reffilename != null) {
        		reflectionSprite = new SpriteOpenGLImpl(this.getContext(), "bubblereflection", reffilename);
        	}
        }
        
        // Calculate the radius for the bubble
        float base_diameter = properties.containsKey("size") ? (Float)properties.get("size") : 128.0F;
        float scaling_factor = properties.containsKey("sizeScaleFactor") ? (Float)properties.get("sizeScaleFactor") : 1.0f;

        // Example: size 128, sizeScaleFactor 1 and a content scale factor of 2 give a diameter of
        // 256, so a radius of 128.
        float contentScaleFactor = DeviceUtils.contentScaleFactor(this.context);
                       
        // Apply size scales and content scale factor
        base_diameter *= contentScaleFactor;
        diameter = scaling_factor * base_diameter;
        
        // make sure the size is valid
        diameter = Math.max(diameter, 75.0F);
        
        // Get the corner selection, defaulting to bottom right
        OfferSession.OffersCorner cornerID = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
        // The corner picks the start position, the direction and, with tap to release, the corner
        // target.
        if (properties.containsKey("corner")) {
        	cornerID = (OfferSession.OffersCorner)properties.get("corner");
        }
        
        // Set the start position based on the corner
        this.setPosition(cornerPosition(cornerID));
        
        // Set the direction based on the corner and release angle
        float releaseAngle = (float)Math.toRadians(properties.containsKey("releaseAngle") ? (Float)properties.get("releaseAngle") : 45.0f);
        // Assigned directly rather than through setDirection; the cosine and sine pair from
        // cornerDirection is already unit length.
        this.direction = cornerDirection(cornerID, releaseAngle);
        
        // Initialise the speed
        this.speed = targetSpeed;
        
        // Initialise rotation and scale
        rotation = new PointF(0,0);
        // Scale starts equal to the radius on both axes, so the bubble and reflection matrices are
        // scaled by the radius.
        scale = new PointF(this.radius(),this.radius());
        
        // Create the icon 
        iconScale = 0.65f;
        if (properties.containsKey("iconScale")) {
        	iconScale = (Float)properties.get("iconScale");
        }
        // iconScale is clamped to at least 0.5; with the default 0.65 and a radius of 128,
        // iconRadius is 83.2.
        iconScale = Math.max(iconScale, 0.5f);
        iconRadius = this.radius() * iconScale;
        
        // Enable collision, disallow collision changes
        collisionEnabled = true;
        allowCollisionChanges = false;
              
        // See whether we want tap to release    
        boolean tapToRelease = false;
        if (properties.containsKey("tapToRelease")) {
        	tapToRelease = (Boolean)properties.get("tapToRelease");
        }
        
        // Be ready to update - sets the sprite positions
        this.updateSpriteMatrices();
        
        // Now create the machine
        StateMachine initialisationStateMachine = new StateMachine();

        // pop_to_state is where the intro delay goes next; release_to_state is handed to the
        // release-with-velocity state.
        String pop_to_state, release_to_state;
        
        if (tapToRelease) {
        	BubbleNodeStateTransitionToCorner statetotapcorner = new BubbleNodeStateTransitionToCorner(this);
        	
        	// Initialise the transition
        	float cornerOffsetScale = 1;
        	if (properties.containsKey("cornerOffsetScaleFactor")) {
        		cornerOffsetScale = (Float)properties.get("cornerOffsetScaleFactor");
        	}
        	// cornerTargetPosition reads iconRadius, so this must stay after iconRadius is
        	// computed above.
        	statetotapcorner.setTargetPos(cornerTargetPosition(cornerID, cornerOffsetScale));
        	statetotapcorner.setOfferId(offer.getId().toString());
        	// The corner and floating states get the same axis settings: x inverted, y not.
        	statetotapcorner.setInvertedYAxis(false);
        	statetotapcorner.setInvertedXAxis(true);
        	statetotapcorner.parseProperties(properties);
        	
        	// Pop the user into the corner
        	BubbleNodeStateCorner statecorner = new BubbleNodeStateCorner(this);
        	statecorner.setInvertedYAxis(false);
        	statecorner.setInvertedXAxis(true);
        	statecorner.parseProperties(properties);

        	// State machine
        	initialisationStateMachine.addState(statetotapcorner, "transtocorner");
        	// These two states are registered only in tap-to-release mode, which is the only mode
        	// whose intro delay leads to "transtocorner".
        	initialisationStateMachine.addState(statecorner, "corner");
        	
        	// Poke it out to the corner
        	pop_to_state = "transtocorner";
        	release_to_state = "cornerTap";
        } else {
        	// Just release it with velocity
        	pop_to_state = "releasewithvelocity";
        	release_to_state = "auto";
        }
        
        // Intro delay
        BubbleNodeStateIntroDelay statePop = new BubbleNodeStateIntroDelay(this);
        statePop.parseProperties(properties);
        statePop.setNextState(pop_to_state);
        initialisationStateMachine.addState(statePop, "introdelay");
        
        // Plain release
        BubbleNodeStateRelease stateAutoFire = new BubbleNodeStateRelease(this);

        // Release with velocity
        BubbleNodeStateReleaseWithVelocity stateReleaseFire = new BubbleNodeStateReleaseWithVelocity(this, release_to_state);
        stateReleaseFire.parseProperties(properties);
        
        // And drift
        BubbleNodeStateFloating stateDrift = new BubbleNodeStateFloating(this);
        // The floating state receives the PointF set as scale above, with x and y equal to the
        // radius.
        stateDrift.setOriginalScale(this.scale);
        stateDrift.setInvertedYAxis(false);
        stateDrift.setInvertedXAxis(true);
        stateDrift.parseProperties(properties);  
        
        // Make it go pop
        BubbleNodeStatePop statePopping = new BubbleNodeStatePop(this);
        statePopping.setOffer(offer);
        statePopping.parseProperties(properties);
        
        // And fly off to the right on launch
        BubbleNodeStateSwipeOffRight stateLaunch = new BubbleNodeStateSwipeOffRight(this);
        stateLaunch.parseProperties(properties);
        
        // Or fade out
        BubbleNodeStateFadeOff stateFadeOff = new BubbleNodeStateFadeOff(this);
        stateFadeOff.parseProperties(properties);

        // Close offer
        BubbleNodeStateClose stateClose = new BubbleNodeStateClose(this);
        
        // Flesh out the initialisation state machine 
        initialisationStateMachine.addState(stateReleaseFire, "releasewithvelocity");
        // State names added here are the names that setNextState, setState and the states refer
        // to.
        initialisationStateMachine.addState(stateAutoFire, "release");
        initialisationStateMachine.addState(stateDrift, "floating");
        initialisationStateMachine.addState(statePopping, "pop");
        initialisationStateMachine.addState(stateLaunch, "swipeoffright");
        initialisationStateMachine.addState(stateFadeOff, "fadeoff");
        initialisationStateMachine.addState(stateClose, "close");
        
        // Start in the intro delay state
        initialisationStateMachine.setState("introdelay");
        
        // And save it out
        this.stateMachine = initialisationStateMachine;
	}

	/**
	 * Stops the state machine first so no state runs against released sprites, then frees the
	 * sprites and the receiver.
	 */
	public void shutdown() {
		OffersLog.d("OffersBubbleNode", "Shutdown");
		
		// Stop updating the state machine
		stateMachine.shutdown();
		
		// Remove the sprites directly
		shutdownSprites();
		
		// Shut down the receiver
		broadcastReceiver.shutdown();
		// Dropping the reference after shutting it down.
		broadcastReceiver = null;
	}

	/**
	 * Messages are accepted and ignored.
	 */
	public void processMessage(HashMap<String, Object> messageData) {
		// Not currently implemented
	}
	
	///
	/// Scene node implementation
	///
	public void update(double timestep, double timeMultiplier) {
		// Step 1.  Process queued up events
		processEvents();
		
		// Step 2.  Update the state machine
        stateMachine.updateState(timestep, timeMultiplier);
        
        // Update the sprite matrices based on latest position
        updateSpriteMatrices();
        
        // Update rotation on the rotor
		float rotatz = (float)(speed / targetSpeed * rotationRate * timestep);
        // The angle step is speed/targetSpeed × rotationRate × timestep, passed through sin and
        // added in degrees. Example: speed equal to targetSpeed, a rate of 90° (1.5708 rad) and a
        // timestep of 0.016 give 0.0251, whose sine is about 0.0251, adding about 1.44°.
        rotatz = android.util.FloatMath.sin(rotatz);
        rotation = new PointF((float)Math.toDegrees(rotatz)+rotation.x,0);
	}

	/**
	 * Drains the queue until poll returns null. Each event has its own catch, so one failing event
	 * does not stop the rest, and unknown names are only logged.
	 */
	private void processEvents() {
		// Iterate through the events in the queue and process them
		try {
			String event = (String)eventQueue.poll();
			while (event != null) {
				OffersLog.d("OffersBubbleNode", "Processing event: " + event);
				try {

					if (event.equals("shutdownSprites")) {
						shutdownSprites();
					} else if (event.equals("removeFromScene")) {
						removeFromScene();
					} else {
						OffersLog.e("OffersBubbleNode", "Invalid event type specified: " + event);
					}					
				} catch (Throwable t) {
					OffersLog.e("OffersBubbleNode", "Failed to process event " + event);
					t.printStackTrace();
				}
				event = (String)eventQueue.poll();
			}
		} catch (Throwable t) {
			OffersLog.e("OffersBubbleNode", "Failed to process event queue");
			t.printStackTrace();
		}
	}

	/**
	 * Draw order sets the layering: icon first, then bubble, then reflection.
	 */
	public void draw(float[] projectionMatrix) {
		// Draw the sprites with the supplied projection matrix
        
        // Start with the thumbnail image
        GLES20.glBlendFunc(770, 771);
        if (offerSprite != null) offerSprite.drawWithProjectionMatrix(projectionMatrix);
        
        // Draw the bubble on top of it
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_COLOR);
        if (bubbleSprite != null) bubbleSprite.drawWithProjectionMatrix(projectionMatrix);
        
        // And finally draw the reflection
        if (reflectionSprite != null) reflectionSprite.drawWithProjectionMatrix(projectionMatrix);
	}

	/**
	 * Takes a point in screen coordinates, where y grows downward, and compares it with the bubble
	 * in scene coordinates, where y grows upward. Example: screen height 1920 and position y 200
	 * give a screen y of 1720. A point on the rim counts as a hit.
	 */
	public boolean hitTest(PointF pt) {
		float h = DeviceUtils.screenbounds(this.getContext()).height();
		
		// Flip the y axis into screen coordinates
		PointF correctedPos = new PointF(position.x, h-position.y);
		
		float dx = correctedPos.x - pt.x;
		float dy = correctedPos.y - pt.y;
		float rs = this.radius();
		
		return (dx * dx + dy * dy <= rs * rs);
	}

	/**
	 * Circle-to-circle test in scene coordinates, with no y flip: true when the centres are no
	 * further apart than the sum of the two radii.
	 */
	public boolean hitTest(PointF pt, float rs) {
		PointF cs = new PointF(position.x, position.y);
		
		float dx = cs.x - pt.x;
		float dy = cs.y - pt.y;
		float rb = this.radius();
		
		return (dx * dx + dy * dy <= (rb+rs)*(rb+rs));
	}

	/**
	 * Returns a new PointF each call, so changing it does not move the bubble.
	 */
	public PointF velocity() {
		float dx = direction.x * speed;
		float dy = direction.y * speed;
		return new PointF(dx, dy);
	}

	public void setScale(PointF scale) {
		this.scale = scale;
	}

	public PointF scale() {
		return scale;
	}

	public void setRotation(PointF rotation) {
		this.rotation = rotation;
	}

	public PointF rotation() {
		return rotation;
	}
	
	/**
	 * Derived from the diameter each call, so the result does not follow scale changes made by the
	 * states.
	 */
	public float radius() {
		return diameter * 0.5f;
	}

	public void setCollisionEnabled(boolean b) {
		this.collisionEnabled = b;
	}

	public boolean collisionEnabled() {
		return this.collisionEnabled;
	}

	public void setAllowCollisionChanges(boolean enabled) {
		this.allowCollisionChanges = enabled;
	}

	public boolean allowCollisionChanges() {
		return this.allowCollisionChanges;
	}

	/**
	 * Stores the value and pushes it to each sprite that still exists; sprites already shut down
	 * are skipped.
	 */
	public void setAlphaMultiplier(float alpha) {
		this.alphaMultiplier = alpha;
		if (offerSprite != null) offerSprite.updateAlpha(alpha);
		if (bubbleSprite != null) bubbleSprite.updateAlpha(alpha);
		if (reflectionSprite != null) reflectionSprite.updateAlpha(alpha);
	}

	public float alphaMultiplier() {
		return this.alphaMultiplier;
	}

	public void setPosition(PointF position) {
		this.position = position;
	}

	public PointF position() {
		return position;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float speed() {
		return this.speed;
	}

	/**
	 * Stores a unit-length copy, for example (3,4) becomes (0.6,0.8). A zero vector leaves the
	 * previous direction in place.
	 */
	public void setDirection(PointF direction) {
		// Normalise the direction, ignoring zero length vectors
		float lengthSquared = direction.x * direction.x + direction.y * direction.y;
		if (lengthSquared > 0.0f) {
			float length = FloatMath.sqrt(lengthSquared);
			this.direction = new PointF(direction.x / length, direction.y / length);
		}
	}
	
	public PointF direction() {
		return this.direction;
	}
	
	public Context getContext() {
		return context;
	}

	/**
	 * Touch and gesture input is handled only by the current state of the state machine.
	 */
	public void touchesBegan(MotionEvent motionEvent, View view) {
		stateMachine.touchesBegan(motionEvent, view);
	}

	public void touchesMoved(MotionEvent motionEvent, View view) {
		stateMachine.touchesMoved(motionEvent, view);
	}

	public void touchesCancelled(MotionEvent motionEvent, View view) {
		stateMachine.touchesCancelled(motionEvent, view);
	}

	public void touchesEnded(MotionEvent motionEvent, View view) {
		stateMachine.touchesEnded(motionEvent, view);
	}

	public void gestureRecognized(GestureRecognizer recognizer) {
		stateMachine.gestureRecognized(recognizer);
	}
	
	
	///
	/// Private methods
	///
	private void updateSpriteMatrices() {
	
		// Create a new transformation matrix
        float[] transformationMatrix = new float[16];
        Matrix.setIdentityM(transformationMatrix, 0);

        // Step 1.  Create a translation/scale matrix for the reflection
        Matrix.translateM(transformationMatrix, 0, position.x, position.y, 0);
        Matrix.scaleM(transformationMatrix, 0, scale.x, scale.y, 1.0f);

        // Set it on the reflection sprite
        if (reflectionSprite != null) reflectionSprite.setMatrix(transformationMatrix);
        
        // Step 2. Add the rotation transform for the bubble
        Matrix.rotateM(transformationMatrix, 0, rotation.x, 0, 0, 1);
        
        // Set it on the bubble sprite
        if (bubbleSprite != null) bubbleSprite.setMatrix(transformationMatrix);
       
        // Step 3. Create a whole new translation/scale for the screenshot, without
        // the rotation so the icon is not rotated
        Matrix.setIdentityM(transformationMatrix, 0);
        // The icon's own matrix is offset from the bubble centre and scaled by iconRadius, with no
        // rotation.
        Matrix.translateM(transformationMatrix, 0, position.x + iconOffset.x, position.y + iconOffset.y, 0);
        Matrix.scaleM(transformationMatrix, 0, iconRadius, iconRadius, 1);
        
        // Set it on the offer sprite
        if (offerSprite != null) offerSprite.setMatrix(transformationMatrix);
	}

	/**
	 * Places the start centre one diameter outside the screen at the given corner, with y measured
	 * upward from the bottom. Example: right 1080 and diameter 256 put bottom right at (1336,
	 * -256). A corner not listed leaves (0,0).
	 */
	private PointF cornerPosition(OfferSession.OffersCorner cornerID) {
		RectF bounds = DeviceUtils.screenbounds(this.getContext());
		PointF result = new PointF(0,0);

		switch (cornerID) {
		case OFFERS_CORNER_BOTTOM_RIGHT:
			result = new PointF(bounds.right + diameter, -diameter);
			break;
		case OFFERS_CORNER_BOTTOM_LEFT:
			result = new PointF(-diameter, -diameter);
			break;
		case OFFERS_CORNER_TOP_LEFT:
			result = new PointF(-diameter, bounds.bottom + diameter);
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			result = new PointF(bounds.right + diameter, bounds.bottom + diameter);
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Points the start direction inward from the corner at the release angle above the horizontal
	 * edge. Example: bottom right at 45° gives (-0.707, 0.707), moving left and up. A corner not
	 * listed gives a zero vector.
	 */
	private PointF cornerDirection(OfferSession.OffersCorner cornerID, float releaseAngle) {
		PointF result = new PointF(0,0);
		
		switch (cornerID) {
		case OFFERS_CORNER_BOTTOM_RIGHT:
			result = new PointF(-FloatMath.cos(releaseAngle), FloatMath.sin(releaseAngle));
			break;
		case OFFERS_CORNER_BOTTOM_LEFT:
			result = new PointF(FloatMath.cos(releaseAngle), FloatMath.sin(releaseAngle));
			break;
		case OFFERS_CORNER_TOP_LEFT:
			result = new PointF(FloatMath.cos(releaseAngle), -FloatMath.sin(releaseAngle));
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			result = new PointF(-FloatMath.cos(releaseAngle), -FloatMath.sin(releaseAngle));
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Target for the tap-to-release transition: the corner moved inward on both axes by iconRadius
	 * × cornerOffsetScale. Example: right 1080, iconRadius 83.2 and scale 1 put bottom right at
	 * (996.8, 83.2).
	 */
	private PointF cornerTargetPosition(OfferSession.OffersCorner cornerID, float cornerOffsetScale) {
		RectF bounds = DeviceUtils.screenbounds(this.getContext());

		// Offset inwards from the corner by the scaled icon radius
		float offset = 0;
		PointF result = new PointF(0,0);

		switch (cornerID) {
		case OFFERS_CORNER_BOTTOM_RIGHT:
			offset = iconRadius * cornerOffsetScale;
			result = new PointF(-offset, offset);
			result = new PointF(bounds.right + result.x, result.y);
			break;
		case OFFERS_CORNER_BOTTOM_LEFT:
			offset = iconRadius * cornerOffsetScale;
			result = new PointF(offset, offset);
			break;
		case OFFERS_CORNER_TOP_LEFT:
			offset = iconRadius * cornerOffsetScale;
			result = new PointF(offset, -offset);
			result = new PointF(result.x, bounds.bottom + result.y);
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			offset = iconRadius * cornerOffsetScale;
			result = new PointF(-offset, -offset);
			result = new PointF(bounds.right + result.x, bounds.bottom + result.y);
			break;
		default:
			break;
		}
		
		return result;
	}
	
	/**
	 * Each sprite is shut down and set to null, so a repeated call does nothing, and draw, the
	 * matrix code and setAlphaMultiplier skip the released sprites.
	 */
	private void shutdownSprites() {
		// Delete any allocated sprites
		if (this.bubbleSprite != null) {
			this.bubbleSprite.shutdown();
			this.bubbleSprite = null;
		}
		if (this.reflectionSprite != null) {
			this.reflectionSprite.shutdown();
			this.reflectionSprite = null;
		}
		if (this.offerSprite != null) {
			this.offerSprite.shutdown();
			this.offerSprite = null;
		}
	}
	
	/**
	 * Removes this node from the shared scene graph; this runs from processEvents inside update.
	 */
	private void removeFromScene() {
		// Remove this node from the scene
		Scenegraph.getInstance().removeNode(this);
	}

	/**
	 * Runs about 500 ms after activateOffer. It reports to telemetry, then to the gui session,
	 * then queues removal for the next update.
	 */
	private void activateOfferDeferred() {		
		// Notify
		telemetryHandler.offerWasActivatedWithIndex(this.offer, this.offerIndex);
		
		// Tell the GUI session
		guiSession.activateOfferWithIndex(this.offer, this.offerIndex);
	
		// Propogate close
		eventQueue.add("removeFromScene");
	}

	///
	/// Offer node methods
	///
	public void setIconScale(float scale) {
		// The value is stored as iconRadius, the scale applied to the icon in
		// updateSpriteMatrices; iconScale itself is unchanged.
		this.iconRadius = scale;
	}
	
	public float iconScaleFactor() {
		return iconScale;
	}
	
	/**
	 * Moves the icon relative to the bubble centre from the next matrix rebuild; the reference is
	 * kept as passed.
	 */
	public void setIconOffset(PointF offset) {
		iconOffset = offset;
	}
	
	/**
	 * States read this reference speed.
	 */
	public float targetSpeed() {
		return targetSpeed;
	}
	
	/**
	 * Acts only when the intent's "ownerhashcode" extra matches this node's hash code. The Handler
	 * posts to the calling thread's Looper, so activation happens about 500 ms later, while sprite
	 * shutdown is queued now and takes effect at the next update.
	 */
	public void activateOffer(Intent intent) {		
		if (intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {			
			try {
				// Defer the activation slightly
				new Handler().postDelayed(new Runnable() {
					public void run() {						
						BubbleNodeOpenGLImpl.this.activateOfferDeferred();
					}
				}, 500);
			} catch (Throwable t) {
				OffersLog.e("OffersBubbleNode", "Exception occured trying to queue up deferred activation");
				t.printStackTrace();
			}

			// Close out the sprites immediately
			eventQueue.add("shutdownSprites");
		}
	}

	/**
	 * On a hash code match, reports the close and queues removal from the scene for the next
	 * update.
	 */
	public void closeOffer(Intent intent) {
		if (intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
			// Notify
			telemetryHandler.offerWasClosedWithIndex(this.offer, this.offerIndex);
			
			// Propogate 
			eventQueue.add("removeFromScene");
		}
	}
	
	/**
	 * Queues removal without any telemetry or session notice.
	 */
	public void removeNode(Intent intent) {
		if (intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {			
			// Propogate close
			eventQueue.add("removeFromScene");
		}
	}
	
	/**
	 * Reports the release to telemetry and the gui session; the node stays in the scene.
	 */
	public void offerReleased(Intent intent) {
		if (intent.getIntExtra("ownerhashcode", 0) == this.hashCode()) {
			// Notify
			telemetryHandler.offerWasReleasedWithIndex(this.offer, this.offerIndex);
			
			// Tell the GUI session
			guiSession.offerWasReleasedWithIndex(this.offer, this.offerIndex);
		}
	}
}
