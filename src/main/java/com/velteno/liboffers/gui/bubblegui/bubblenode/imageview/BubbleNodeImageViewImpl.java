/*
 * Shows one offer as an Android view-backed bubble whose behaviour is run by a StateMachine of
 * named states. initialise reads a settings map, adds the view to a parent, builds the offer icon
 * sprite plus an optional bubble and reflection sprite, places the bubble off-screen past a chosen
 * corner and starts the machine in the intro delay state. Each update advances the state machine,
 * whose states were all built with this node, then re-lays out the sprites and steps the rotation.
 * Touch and gesture input goes straight to the state machine. Broadcasts arrive through a
 * BubbleNodeBroadcastReceiver and act only when their owner hash code matches this node.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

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
import com.velteno.liboffers.gui.renderer.imageview.SpriteImageViewImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/*
 * ImageView based implementation of bubblenode
 */

public class BubbleNodeImageViewImpl extends FrameLayout implements BubbleNode, TouchEvents, GestureEvents, SceneNode {

	/**
	 * Both are optional in the initialise data. activateOfferNow, closeOffer and offerReleased
	 * call through them.
	 */
	OfferGuiTelemetryHandler telemetryHandler;
	OfferGuiSession guiSession;
	
	/**
	 * Normalised by releaseDirection and setDirection. velocity multiplies it by flightSpeed.
	 */
	private PointF movementDirection;
	/**
	 * maxSpeed defaults to 30 or takes the speed value. flightSpeed starts equal to it, and their
	 * ratio scales the rotation step in update.
	 */
	private float maxSpeed;
	private float flightSpeed;
	private PointF currentPosition;
	/**
	 * Scale is kept in radius units: (radius, radius) means unscaled, and setScale divides by
	 * radius to get the view scale factor.
	 */
	private PointF currentScale;
	private PointF currentRotation;
	private StateMachine stateMachine;
	private BubbleNodeBroadcastReceiver broadcastReceiver;
	private float rotationRate;
	private float alpha;
	private Offer offer;
	private PointF iconOffset;
	private float iconRadius;
	private int index;
	/**
	 * Bubble size in pixels, never below 75 after initialise. radius() is half of it, and layout,
	 * hit tests and positioning all derive from it.
	 */
	private float diameter;
	private boolean collisionsOn;
	private boolean collisionChangesAllowed;
	private Sprite bubbleSprite;
	private Sprite offerSprite;
	private Sprite reflectionSprite;
	private float iconScaleRatio;
    
	public BubbleNodeImageViewImpl(Context context) {
		super(context);
		
        // Fully transparent background, so only the sprites are visible.
        this.setBackgroundColor(0x00000000);

		iconOffset = new PointF();
		
		currentPosition = new PointF();
		
		currentRotation = new PointF();
		
		currentScale = new PointF();
		
		movementDirection = new PointF();
				
		// The receiver registers for broadcasts here, before initialise runs, and holds this node
		// until shutdown.
		broadcastReceiver = new BubbleNodeBroadcastReceiver((BubbleNode)this, getContext());	
	}

	@Override
	public void initialise(HashMap<String, Object> data) {
		OffersLog.d("OffersBubbleNode", "Initialise");
		// Zero-size params with -1000 margins keep the view out of the visible area until
		// setPosition below gives it real bounds.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0, 0);				
		
		layoutParams.setMargins(-1000, -1000, 0, 0);
		
		// parentview, index and offerData are read without a containsKey check, so they must be
		// present; a missing index fails on Integer unboxing.
		ViewGroup rootView = (ViewGroup)data.get("parentview");
		
		rootView.addView(this, layoutParams);		
		
		index = (Integer)data.get("index");
		
		iconOffset.x=0;
		iconOffset.y=0;
		
		this.maxSpeed = 30;
				
		this.alpha = 1.0f;		
		
		if(data.containsKey("telemetryHandler")) {
			telemetryHandler = (OfferGuiTelemetryHandler)data.get("telemetryHandler");
		}
		
		if(data.containsKey("guiSession")) {
			guiSession = (OfferGuiSession)data.get("guiSession");
		}	
		
		if(data.containsKey("speed")) {
			this.maxSpeed = (Float)data.get("speed");
		}
		
		// rotationRateZ is given in degrees and stored in radians. When it is absent the rate is
		// 0, so there is no spin.
		this.rotationRate = (float)Math.toRadians(data.containsKey("rotationRateZ")?(Float)data.get("rotationRateZ"):0);	
		
		this.offer =  (Offer)data.get("offerData");
		
		offerSprite = new SpriteImageViewImpl(getContext(), offer.getId().toString(), offer.getPurgableBitmap(), this);		
				
		String spriteName = null;
		
		if(data.containsKey("image")) {
			spriteName = (String)data.get("image");			
		}
		
		if(spriteName != null) {
			bubbleSprite = new SpriteImageViewImpl(getContext(), "bubble", spriteName, this);
		}
		
		Boolean reflectionsEnabled = false;
		if(data.containsKey("reflectionsEnabled")) {
			reflectionsEnabled = (Boolean)data.get("reflectionsEnabled");
		}
		
		if(reflectionsEnabled)
		{
			String reflectionSpriteName = null;
		
			if(data.containsKey("reflection")) {
				reflectionSpriteName = (String)data.get("reflection");			
			}
		
			if(reflectionSpriteName != null) {
				reflectionSprite = new SpriteImageViewImpl(getContext(), "bubblereflection", reflectionSpriteName, this);
			}
		}
		
		float size = 128.0f;			
		
		if(data.containsKey("size")) {
			 size = (Float)data.get("size");
		}															    
		
		// Worked size: the default 128 with a content scale of 2 and sizeScaleFactor 1 gives
		// diameter 256 and radius 128. A size of 40 at scale 1 gives 40, which is clipped up to 75
		// below.
		size = DeviceUtils.contentScaleFactor(getContext()) * size;		
		
		float sizeFactor = 1.0f;			
		
		if(data.containsKey("sizeScaleFactor")) {
			sizeFactor = (Float)data.get("sizeScaleFactor");
		}
				
		diameter = size * sizeFactor;
		
		// clip the diameter to the minimum size
		diameter = Math.max(diameter, 75.0f);					
		
		OfferSession.OffersCorner corner = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
		
		if(data.containsKey("corner")) {
			corner = (OfferSession.OffersCorner)data.get("corner");
		}

		// The start position is the bubble centre, one diameter past the screen edges at the
		// chosen corner, so the bubble begins fully off-screen.
		PointF position = cornerPosition(corner); //start position of bubble
				
        setPosition(position);
        
		// releaseAngle defaults to 45 degrees. For the bottom-right corner that gives direction
		// (-0.707, -0.707), up and to the left in view coordinates.
		float releaseAngle = (float)Math.toRadians(data.containsKey("releaseAngle")?(Float)data.get("releaseAngle"):45.0f);
		
		movementDirection = releaseDirection(corner, releaseAngle); // release direction		
		
		this.flightSpeed = maxSpeed;  // note: the update method divides the flight speed by maxSpeed
		
		// setup default rotation and scale so that bubbles use default rendering
		currentRotation = new PointF(0,0);
		
		// A scale of (radius, radius) makes the ratio in setScale and layoutSprites 1.0, which is
		// the unscaled look.
		currentScale = new PointF(radius(), radius());
	
		iconScaleRatio = 0.65f;
		if(data.containsKey("iconScale")) {
			iconScaleRatio = (Float)data.get("iconScale");
		}
		
		// The icon ratio defaults to 0.65 and is raised to at least 0.5. With radius 128, the icon
		// radius is 83.2.
		iconScaleRatio = Math.max(iconScaleRatio, 0.5f); // clamp to 0.5

		iconRadius = radius() * iconScaleRatio;
		
		collisionsOn = true;
		
		collisionChangesAllowed = false;
		
		// check whether we need to use tap to release
		boolean taptorelease = false;
		
		if(data.containsKey("tapToRelease")) {
			taptorelease = (Boolean)data.get("tapToRelease");
		}								

		// This first layout needs diameter, iconRadius and currentScale, which are all set above.
		layoutSprites();				
				
		StateMachine stateMachine = new StateMachine();
		
		String nextState;
		
		String timeoutState;
		
		// Tap-to-release adds the transtocorner and corner states, sends the intro delay to
		// transtocorner and gives the release state the timeout name cornerTap. Otherwise the
		// intro delay leads straight to releasewithvelocity with the timeout name auto.
		if(taptorelease) {
		
			BubbleNodeStateTransitionToCorner transState = new BubbleNodeStateTransitionToCorner(this);
									
			// Target example: the bottom-right corner with iconRadius 83.2 and factor 1 gives
			// (right - 83.2, bottom - 83.2).
			PointF target = targetPosition(corner, data.containsKey("cornerOffsetScaleFactor")?(Float)data.get("cornerOffsetScaleFactor"):1.0f);
			
			transState.setTargetPos(target);
		
			transState.setOfferId(offer.getId().toString());
		
			transState.setInvertedYAxis(true);
		
			transState.setInvertedXAxis(true);
						
			transState.parseProperties(data);
		
			BubbleNodeStateCorner cornerState = new BubbleNodeStateCorner(this);
		
			cornerState.setInvertedYAxis(true);
		
			cornerState.setInvertedXAxis(true);
		
			cornerState.parseProperties(data);
		
			stateMachine.addState(transState, "transtocorner");
		
			stateMachine.addState(cornerState, "corner");
		
			nextState = "transtocorner";
		
			timeoutState = "cornerTap";
		}
		else
		{
			nextState = "releasewithvelocity";
			
			timeoutState = "auto";
		}
		
		BubbleNodeStateIntroDelay introDelayState = new BubbleNodeStateIntroDelay(this);
		
		introDelayState.parseProperties(data);
		
		introDelayState.setNextState(nextState);
		
		stateMachine.addState(introDelayState, "introdelay");
		
		BubbleNodeStateRelease bunsr = new BubbleNodeStateRelease(this);
		
		// The timeout state name chosen above is handed to the velocity-release state here.
		BubbleNodeStateReleaseWithVelocity bunsrv = new BubbleNodeStateReleaseWithVelocity(this, timeoutState);

		bunsrv.parseProperties(data);
		
		BubbleNodeStateFloating bunsf = new BubbleNodeStateFloating(this);
		
		// Gives the floating state the (radius, radius) scale set above as its baseline.
		bunsf.setOriginalScale(currentScale);

		bunsf.setInvertedYAxis(true);
		
		bunsf.setInvertedXAxis(true);
				
		bunsf.parseProperties(data);
			
		BubbleNodeStatePop bunsp = new BubbleNodeStatePop(this);
		
		bunsp.setOffer(offer);
							
		bunsp.parseProperties(data);
			
		BubbleNodeStateSwipeOffRight sor = new BubbleNodeStateSwipeOffRight(this);

		sor.parseProperties(data);
		
		BubbleNodeStateFadeOff fadeoff = new BubbleNodeStateFadeOff(this);
		
		fadeoff.parseProperties(data);
		
		BubbleNodeStateClose close = new BubbleNodeStateClose(this);

		stateMachine.addState(bunsrv, "releasewithvelocity");
		
		stateMachine.addState(bunsr, "release");
			
		stateMachine.addState(bunsf, "floating");		
			
		stateMachine.addState(bunsp, "pop");	
		
		stateMachine.addState(sor, "swipeoffright");
		
		stateMachine.addState(fadeoff, "fadeoff");
		
		stateMachine.addState(close, "close");
				
		// Every state is registered before the start state is set. The field receives the machine
		// only once it is fully built, so the field stays null until initialise finishes.
		stateMachine.setState("introdelay"); //start state
							
		this.stateMachine = stateMachine;
	}

	@Override
	public void shutdown() {
		OffersLog.d("OffersBubbleNode", "Shutdown");
		stateMachine.shutdown();	// this must be called before shutdowsprites		
		shutdownSprites();
		// Unregistering stops broadcast delivery before the view is detached from its parent
		// below.
		broadcastReceiver.shutdown();
		broadcastReceiver = null;
		ViewGroup parentView = (ViewGroup)this.getParent();
		if(parentView!=null)
		{
			parentView.removeView((android.view.View)this);
		}
	}

	// some objects process scripts - we dont process scripts
	@Override
	public void processMessage(HashMap<String, Object> args) {
	
	}

	/**
	 * Circle test with the radius grown by adjrad, compared in squared form to avoid a square
	 * root. With radius 128 and adjrad 20, it accepts points within 148 pixels of the centre.
	 */
	@Override
	public boolean hitTest(PointF point, float adjrad) {
		PointF adjusted = new PointF(currentPosition.x, currentPosition.y);
		float dx = adjusted.x - point.x;
		float dy = adjusted.y - point.y;
		float rad = radius();
		return (dx * dx) + (dy * dy) <= (rad + adjrad) * (rad + adjrad);
	}

	@Override
	public boolean hitTest(PointF point) {
		PointF adjusted = new PointF(currentPosition.x, currentPosition.y);
		float dx = adjusted.x - point.x;
		float dy = adjusted.y - point.y;
		float adjrad = radius();
		return (dx * dx) + (dy * dy) <= adjrad * adjrad;
	}
	
	@Override
	public void update(double dt, double fixedTimeStep) {
		
		stateMachine.updateState(dt, fixedTimeStep);
	
		// fix up text/icon container sizes and positionsm once update has been processed
		layoutSprites();				
		
		// The rotation x value grows by sin(flightSpeed / maxSpeed * rotationRate * dt). At full
		// speed with a 90 degree rate and dt 0.016, that adds about 0.025 per call. A zero rate or
		// zero speed adds nothing.
		setRotation(new PointF((float)FloatMath.sin((flightSpeed) / maxSpeed * rotationRate * (float)dt) + currentRotation.x, 0.0f));
	}

	@Override
	public void draw(float[] mvpMatrix) {
		// we dont draw anything, we let the underlying platform render itself !
	}
	
	/**
	 * Offer icon box: the frame starts at margin o = (diameter - 2 * iconRadius) / 2. With
	 * diameter 256 and iconRadius 83.2, rad is 166.4 and o is 44.8.
	 */
	private void layoutSprites() {
		if(offerSprite!= null) {
			float rad = iconRadius * 2.0f;
			float o = (diameter-rad) * 0.5f;
			RectF textFrame = new RectF(o,o,rad,rad);
			offerSprite.setFrame(textFrame);					
		}
		
		if(bubbleSprite != null) {			
			
			RectF bounds;
			
			// API 11 and above give the bubble and reflection the full diameter frame and shrink
			// them through setScale. Older devices get no view scaling, so the frame itself is
			// shrunk and centred.
			if(DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11))
			{								
				bounds = new RectF(0,0,diameter,diameter);							
			}
			else
			{
				// Example: currentScale.x 64 with radius 128 gives ratio 0.5, which is a 128-pixel
				// frame offset 64 from each edge of a 256 diameter.
				float scaleX = (currentScale.x / radius()); 
				float scaleY = (currentScale.x / radius());
				float scaledWidth = scaleX * diameter;
				float scaledHeight = scaleY * diameter;
				float offsetX = (diameter - scaledWidth) * 0.5f;
				float offsetY = (diameter - scaledHeight) * 0.5f;					                   				
				bounds = new RectF(offsetX, offsetY, scaledWidth, scaledHeight);				
			}
		
			bubbleSprite.setFrame(bounds);			
		}				
		
		if(reflectionSprite != null) {								
			
			RectF bounds;
						
			if(DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11))
			{								
				bounds = new RectF(0,0,diameter,diameter);			
			}
			else
			{
				float scaleX = (currentScale.x / radius()); 
				float scaleY = (currentScale.x / radius());
				float scaledWidth = scaleX * diameter;
				float scaledHeight = scaleY * diameter;
				float offsetX = (diameter - scaledWidth) * 0.5f;
				float offsetY = (diameter - scaledHeight) * 0.5f;					               	
				bounds = new RectF(offsetX, offsetY, scaledWidth, scaledHeight);			
			}
		
			reflectionSprite.setFrame(bounds);			
		}	
	}
		
	/**
	 * Each corner puts the centre one diameter outside both edges it touches. Left and top sides
	 * use -diameter, not an offset from bounds.left or bounds.top.
	 */
	private PointF cornerPosition(OfferSession.OffersCorner corner) {
		
		PointF position = new PointF(0,0);
		
		RectF bounds = DeviceUtils.screenbounds(this.getContext());
		
		switch(corner) {
		case OFFERS_CORNER_BOTTOM_LEFT:
			position.x = -diameter;
			position.y = bounds.bottom + diameter;
			break;
		case OFFERS_CORNER_BOTTOM_RIGHT:
			position.x = bounds.right + diameter;
			position.y = bounds.bottom + diameter;
			break;
		case OFFERS_CORNER_TOP_LEFT:
			position.x = -diameter;
			position.y = -diameter;
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			position.x = bounds.right + diameter;
			position.y = -diameter;
			break;	
		}
		
		return position;
	}
	
	/**
	 * Returns a unit vector at the given angle from the horizontal, with signs that point from the
	 * corner toward the screen interior: x is positive when leaving a left corner, and y is
	 * negative when leaving a bottom corner.
	 */
	private PointF releaseDirection(OfferSession.OffersCorner corner, float angle) {
		
		PointF direction = new PointF(0,0);
								
		switch(corner) {
		case OFFERS_CORNER_BOTTOM_LEFT:
			direction.x = FloatMath.cos(angle);
			direction.y = -FloatMath.sin(angle);	
			break;
		case OFFERS_CORNER_BOTTOM_RIGHT:
			direction.x = -FloatMath.cos(angle);
			direction.y = -FloatMath.sin(angle);
			break;
		case OFFERS_CORNER_TOP_LEFT:
			direction.x = FloatMath.cos(angle);
			direction.y = FloatMath.sin(angle);
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			direction.x = -FloatMath.cos(angle);
			direction.y = FloatMath.sin(angle);
			break;
		}
		
		return direction;
	}
	
	/**
	 * Rest point for tap-to-release: iconRadius times cornerRatio in from both edges of the chosen
	 * corner.
	 */
	private PointF targetPosition(OfferSession.OffersCorner corner, float cornerRatio) {				
		RectF bounds = DeviceUtils.screenbounds(this.getContext());
		
		PointF adjPos = new PointF(0,0);
		
		switch(corner) {
		case OFFERS_CORNER_BOTTOM_LEFT:
			float distanceFromLeft = iconRadius * cornerRatio;
			PointF adjBottomLeft = new PointF(distanceFromLeft, -distanceFromLeft);
			adjPos = new PointF(adjBottomLeft.x, bounds.bottom + adjBottomLeft.y);
			break;
		case OFFERS_CORNER_BOTTOM_RIGHT:
			float distanceFromRight = iconRadius * cornerRatio;
			PointF adjBottomRight = new PointF(-distanceFromRight, -distanceFromRight);
			adjPos = new PointF(bounds.right + adjBottomRight.x, bounds.bottom + adjBottomRight.y);
			break;
		case OFFERS_CORNER_TOP_LEFT:
			float topLeftDst = iconRadius * cornerRatio;
			PointF adjTopLeft = new PointF(topLeftDst, topLeftDst);
			adjPos = new PointF(adjTopLeft.x, adjTopLeft.y);
			break;
		case OFFERS_CORNER_TOP_RIGHT:
			float topRightDst = iconRadius * cornerRatio;
			PointF adjTopRight = new PointF(-topRightDst, topRightDst);
			adjPos = new PointF(bounds.right + adjTopRight.x, adjTopRight.y);
			break;	
		}
						
		return adjPos;
	}
	
	/**
	 * Each sprite is shut down once and nulled, so a second call, such as activateOffer followed
	 * by shutdown, skips it.
	 */
	private void shutdownSprites() {
		if(offerSprite!=null) {
			offerSprite.shutdown();
			offerSprite = null;
		}
		
		if(bubbleSprite!=null) {
			bubbleSprite.shutdown();
			bubbleSprite = null;
		}
		
		if(reflectionSprite!=null) {
			reflectionSprite.shutdown();
			reflectionSprite = null;
		}
	}
	
	private void removeFromScene() {		
		Scenegraph.getInstance().removeNode((SceneNode)this);						    	
	   }
	
	/**
	 * Runs after the 500 ms delay posted by activateOffer. Removal from the Scenegraph comes last,
	 * after the telemetry and session calls.
	 */
	private void activateOfferNow() {
		telemetryHandler.offerWasActivatedWithIndex(offer, index);
		guiSession.activateOfferWithIndex(offer, index);		
		this.removeFromScene();
	}
	
    @Override
    public void activateOffer(Intent msg) { 
    	// Every node hears every broadcast, but only the node whose hashCode matches the
    	// ownerhashcode extra acts. An intent without that extra reads as 0.
    	if(msg.getIntExtra("ownerhashcode", 0) == hashCode()) {
    		try {
    			// The Handler binds to the looper of the thread delivering the broadcast. The
    			// sprites are shut down at once below, so the bubble vanishes before activation
    			// runs 500 ms later.
    			new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {                                                                         
                    	activateOfferNow();
                    }
                }, 500);				
    		}
    		catch(Throwable t) {
    			// A failure to queue the activation is only logged, and the sprites are still shut
    			// down below.
    			OffersLog.d("OffersBubbleNode","Exception occured trying to queue up deferred activation");
    			t.printStackTrace();
    		}
    		shutdownSprites();
    	}
    }   

    @Override
    public void closeOffer(Intent msg) {
    	// Closing reports telemetry and removes the node straight away, with no delay as
    	// activation has.
    	if(msg.getIntExtra("ownerhashcode", 0) == hashCode()) {
    		// call close in telemetry
    		telemetryHandler.offerWasClosedWithIndex(offer, index);
    		this.removeFromScene();
    	}    	
    }

    @Override
    public void removeNode(Intent msg) {
    	if(msg.getIntExtra("ownerhashcode", 0) == hashCode()) {
    		this.removeFromScene();
    	}    	
    }

	@Override
	public void offerReleased(Intent msg) {
		// Release only reports telemetry; the node stays in the scene.
		if(msg.getIntExtra("ownerhashcode", 0) == hashCode()) {
    		telemetryHandler.offerWasReleasedWithIndex(offer, index);
    	}    	
	}

	@Override
	public void touchesBegan(MotionEvent touches, View view) {
		// Every touch and gesture callback is passed unchanged to whichever state is current.
		stateMachine.touchesBegan(touches, view);
	}

	@Override
	public void touchesMoved(MotionEvent touches, View view) {
		stateMachine.touchesMoved(touches, view);
	}

	@Override
	public void touchesCancelled(MotionEvent touches, View view) {				
		stateMachine.touchesCancelled(touches, view);
	}

	@Override
	public void touchesEnded(MotionEvent touches, View view) {
		stateMachine.touchesEnded(touches, view);		
	}

	@Override
	public void gestureRecognized(GestureRecognizer recognizer) {
		stateMachine.gestureRecognized(recognizer);		
	}
	
	@Override
	public PointF velocity() {

		// Velocity is direction times flightSpeed, so (-0.707, -0.707) at speed 30 gives about
		// (-21.2, -21.2).
		PointF velocity = new PointF();

		velocity.x = movementDirection.x * speed();

		velocity.y = movementDirection.y * speed();
		
		return velocity;
	}

	//Scales the bubble + reflections
	@Override
	public void setScale(PointF scale) {		
			// We set the bounds of the views in layoutsprites (for apis < 11)
			// and setscale (for apis 11+)
			
			currentScale = scale;
			
			// Ratio to radius: currentScale (64, 64) with radius 128 sends 0.5 to both sprites.
			// The offer icon sprite is not scaled here. Below API 11 only currentScale is stored,
			// and layoutSprites applies it on the next layout.
			if(DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11)){
				float scaleX = (currentScale.x / radius()); 
				float scaleY = (currentScale.y / radius());
					                   				
				if(bubbleSprite != null) {			
					bubbleSprite.setScale(scaleX, scaleY);			
				}				
				
				if(reflectionSprite != null) {						
					reflectionSprite.setScale(scaleX, scaleY);			
				}
			}
	}
	
	@Override
	public PointF scale() {
		return currentScale;
	}

	@Override
	public void setRotation(PointF rot) {		
		this.currentRotation = rot;				
	}

	@Override
	public PointF rotation() {
		return currentRotation;
	}

	@Override
	public float radius() {		
		return diameter * 0.5f; 
	}

	@Override
	public void setCollisionEnabled(boolean enabled) {
		collisionsOn = enabled;
	}

	@Override
	public boolean collisionEnabled() {
		return collisionsOn;
	}

	@Override
	public void setAllowCollisionChanges(boolean enabled) {
		collisionChangesAllowed = enabled;		
	}

	@Override
	public boolean allowCollisionChanges() {
		return collisionChangesAllowed;
	}

	@Override
	public void setSpeed(float value) {
		flightSpeed = value;		
	}

	@Override
	public float speed() {
		return flightSpeed;
	}

	@Override
	public void setPosition(PointF pos) {		
		this.currentPosition = pos;				
		// pos is the bubble centre, so left and top are pos minus radius, truncated to int. For
		// example, centre (300, 500) with radius 128 gives left 172 and top 372.
		int left = (int)(pos.x - radius());
		int top = (int)(pos.y - radius());	
				
		if(DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11))
		{					
			setLeft(left);			
			setTop(top);			
			setRight((int)diameter + left);			
			setBottom((int)diameter + top);
		}
		else {
			// Below API 11 the position goes into the margins and needs requestLayout to take
			// effect.
			ViewGroup.LayoutParams lp = this.getLayoutParams();
			if(lp instanceof ViewGroup.MarginLayoutParams){								    											
				((ViewGroup.MarginLayoutParams)lp).setMargins(left, top, (int)diameter + left, (int)diameter + top );
			}
			this.setLayoutParams(lp);
			this.requestLayout();
		}
	}

	@Override
	public PointF position() {		
		return this.currentPosition;
	}

	@Override
	public void setDirection(PointF dir) {		
		// A zero-length input is ignored and the old direction kept. Any other input is
		// normalised, so (3, 4) becomes (0.6, 0.8).
		float magnitude = dir.x * dir.x + dir.y * dir.y;
		if(magnitude > 0.0f) {
			float length = FloatMath.sqrt(magnitude);
			float x = dir.x / length;
			float y = dir.y / length;
			movementDirection = new PointF(x, y);
		}
	}

	@Override
	public PointF direction() {
		return movementDirection; 
	}

	@Override
	public void setIconScale(float scale) {		
		// The value replaces iconRadius directly and takes effect at the next layoutSprites.
		// iconScaleFactor still returns the ratio from initialise.
		iconRadius = scale;
	}

	@Override
	public float iconScaleFactor() {		
		return iconScaleRatio;
	}

	@Override
	public void setIconOffset(PointF offset) {		
		iconOffset = offset;
	}

	@Override
	public float targetSpeed() {		
		return this.maxSpeed;
	}

	@Override
	public void setAlphaMultiplier(float alphaMult) {		
		// The multiplier is pushed to every sprite that still exists. Sprites already shut down
		// are null and skipped.
		this.alpha = alphaMult;		
		if(this.offerSprite != null) {
			this.offerSprite.updateAlpha(alpha);
		}
		if(this.bubbleSprite != null) {
			this.bubbleSprite.updateAlpha(alpha);
		}
		if(this.reflectionSprite != null) {
			this.reflectionSprite.updateAlpha(alpha);
		}
	}

	@Override
	public float alphaMultiplier() {
		return this.alpha;
	}
}
