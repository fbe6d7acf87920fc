/*
 * Draws the same badge as an OpenGL scene node: a backing sprite plus a text sprite, each placed
 * through a transform matrix rather than a view. initialise builds both sprites at a fixed spot
 * near the chosen corner and sets a fade-in target; processMessage swaps the text and retargets
 * size, or starts a fade-out. Each update rebuilds the matrices from the current position and
 * scale, then eases alpha, scale and position toward their targets, removing the node once a
 * fade-out completes. draw blends and renders the badge and then the text with the projection
 * matrix it is given, and shutdown releases both sprites.
 */
package com.velteno.liboffers.gui.bubblegui.badgenode.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.renderer.Sprite;
import com.velteno.liboffers.gui.renderer.opengl.SpriteOpenGLImpl;
import com.velteno.liboffers.gui.renderer.opengl.SpriteTextOpenGLImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class BadgeNodeOpenGLImpl implements SceneNode {
	
	/**
	 * Returned by getContext, which supplies the sprites and the device metrics.
	 */
	private Context context;
    
    private   PointF                   position;
    private   PointF                   scale;    
    private   float                    alpha;
    private   OfferSession.OffersCorner corner;
    private   String                   text;
    private   PointF                   targetPosition;
    /**
     * Targets for the easing in update; initialise makes targetScale and targetPosition the same
     * objects as scale and position, so they stay in step until an update message sets new ones.
     */
    private   PointF                   targetScale;
    private   float                    targetAlpha;
    
    /**
     * In this class it is used only as the uniform scale of the text sprite's matrix.
     */
    private   float                 padding;
    private   Point                 textArea;
    private   PointF                textOffset;
    
    private   Typeface typeface;
    private   int      textColor;
    private   int      textShadowColor;
    
    private boolean shuttingDown;
    
    private Sprite badgeSprite;
    private Sprite textSprite;

    private float textSize;
    

    public BadgeNodeOpenGLImpl(Context context)
    {
    	// do setup
    	this.context = context;
    	this.position   = new PointF();
    	this.scale      = new PointF();
    	this.textArea   = new Point();
    	this.textOffset = new PointF();
    }
        
    @Override
    public void initialise(HashMap<String, Object> initialisationData)
    {
        OffersLog.d("OffersBadgeNode", "Badge Node Initialisation Data: " + initialisationData, false);
        shuttingDown = false;
        // Initialise the text string
        this.text = (String) initialisationData.get("text");
        // Bottom right is used when no corner is given; cornerPosition handles it in its default
        // branch.
        this.corner = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
        if (initialisationData.containsKey("corner")) {
        	this.corner = (OfferSession.OffersCorner) initialisationData.get("corner");
        }
        
    	// Calculate the scale of the badge model
    	float contentScaleFactor = DeviceUtils.contentScaleFactor(context);
        // The badge starts at 16 by 16 times the content scale factor, for example 32 by 32 at a
        // factor of 2.
        this.scale = new PointF(16 * contentScaleFactor, 16 * contentScaleFactor);
        this.targetScale = this.scale;
        
    	// Calculate and set the initial position
    	this.setPosition(this.cornerPosition(this.corner));
        this.targetPosition = this.position;
        
        // Calculate the location to put the text onscreen
        this.padding = 8 * contentScaleFactor;
        // The text sprite sits at the badge position shifted by 1 on y, inside a 32 by 32 text
        // area.
        this.textOffset = new PointF(0, 1);
        this.textArea = new Point(32, 32);
        
        this.typeface = Typeface.DEFAULT_BOLD;
        this.textColor = 0xffffffff;
        this.textShadowColor = 0x00000000;
        
        //	Stretchy backing to the number
        this.badgeSprite = new SpriteOpenGLImpl(getContext(), "badge", "badge.png");
    
        //	Text which sits on top of the badge (the dynamic bit)
        this.textSize = 34.0f;
        // The text is passed as both of the first two arguments and drawn centred in textArea.
        this.textSprite = new SpriteTextOpenGLImpl(getContext(), text, text, textArea, Paint.Align.CENTER, typeface, textSize, textColor, textShadowColor );
        
        this.alpha = 0.0f;
        this.targetAlpha = 1.0f;
        
        // updateMatrices needs both sprites, so it runs only after they exist.
        this.updateMatrices();
    }
    
    @Override
    public void shutdown()
    {
    	// The null checks let shutdown run twice; nothing here removes the node from the scene
    	// graph.
    	if (this.badgeSprite != null) {
    		this.badgeSprite.shutdown();
    		this.badgeSprite = null;
    	}
    	
    	if (this.textSprite != null) {
    		this.textSprite.shutdown();
    		this.textSprite = null;
    	}
    }
    
    @Override
    public void processMessage(HashMap<String, Object> message)
    {
    	OffersLog.d("OffersBadgeNode", "Badge Node received message: " + message);
    	String identifier = (String) message.get("identifier");
    	// update with a text rebuilds the text sprite and retargets size and position; shutdown
    	// starts a fade-out; other identifiers change nothing.
    	if (identifier.equals("update")) {
    		String updateText = (String) message.get("text");
    		if (updateText != null) {
    			// We're going to totally redraw the text sprite for now.
    			
    			// Shutdown the old textSprite
    			this.textSprite.shutdown();
    			this.textSprite = null;
    			
    			// Set the new textSprite
    			this.text = updateText;
    			this.textSprite = new SpriteTextOpenGLImpl(getContext(), this.text, this.text, textArea, Paint.Align.CENTER, typeface, textSize, textColor, textShadowColor);
    			
    			// For example, "123" gives a target of 32 by 16 times the content scale factor,
    			// measured in the same units as the initial scale.
    			float contentScaleFactor = DeviceUtils.contentScaleFactor(context);
    			this.targetScale = new PointF((8 + 8*this.text.length()) * contentScaleFactor, 16 * contentScaleFactor); 
    			// cornerPosition does not read targetScale, so this target equals the initial
    			// position for the same corner.
    			this.targetPosition = this.cornerPosition(corner);
    		}
    	} else if (identifier.equals("shutdown")) {
    		// update removes the node from the scene once alpha has faded to within 0.001 of zero.
    		this.targetAlpha = 0;
    		this.shuttingDown = true;
    	}
    }
    
    @Override
    public void update(double timeStep, double factor)
    {
    	// The matrices use the position and scale left by the previous call, before this call
    	// moves them.
    	this.updateMatrices();
    	
    	float fadeFactor = 0.4f;
    	float fadeChange = (this.targetAlpha - this.alpha);
    	
    	if (Math.abs(fadeChange) > 0.001f)
    		 this.setAlphaMultiplier(Math.min(Math.max(this.alpha + fadeFactor*fadeChange*(float)factor, 0.0f), 1.0f));
    	else if (this.shuttingDown) this.removeFromScene();
    	
    	
    	// Simulate a spring by moving t=>1 from 0 (t=1 represents the distance at which the spring isn't under any tension
    	float scaleFactor = 0.7f;
    	// scaleNew is the same object as scale, so scale changes in place. Width closes 70% of its
    	// gap per unit of factor, capped at the target: at content factor 2 the text "12" targets
    	// 48, so from 32 it goes to 43.2, then 46.56.
    	PointF scaleNew = this.scale;
    	float scaleChangeX = this.targetScale.x - this.scale.x;
    	if (Math.abs(scaleChangeX) > 0.001f) {
	    	scaleNew.x = Math.min(Math.max(this.scale.x + scaleFactor*scaleChangeX*(float)(factor), 0.0f), this.targetScale.x);
    	}
    	float scaleChangeY = this.targetScale.y - this.scale.y;
    	if (Math.abs(scaleChangeY) > 0.001f) {
        	// An update keeps the height target at 16 times the content scale factor, the starting
        	// height, so the height normally stays put.
        	scaleNew.y = Math.min(Math.max((this.scale.y + scaleFactor*scaleChangeY*(float)factor), 0.0f), this.targetScale.y);
    	}
    	this.setScale(scaleNew);
    	
    	float positionFactor = 0.7f;
    	// positionNew is the same object as position; each axis closes 70% of its gap per unit of
    	// factor, with no clamp.
    	PointF positionNew = this.position;
    	if (Math.abs(this.targetPosition.x - this.position.x) > 0.001f) {
			positionNew.x = this.position.x + positionFactor*(float)((this.targetPosition.x - this.position.x))*(float)(factor);
    	}
    	if (Math.abs(this.targetPosition.y - this.position.y) > 0.001f) {
    		positionNew.y = this.position.y + positionFactor*(float)(this.targetPosition.y - this.position.y)*(float)(factor);
    	}
    	this.setPosition(positionNew);
    }
    
    @Override
    public void draw(float[] projectionMatrix)
    {
    	// Standard alpha blending lets the fade show; drawing the badge first puts the text on
    	// top. Both sprites must exist, and shutdown sets both to null.
    	GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
    	badgeSprite.drawWithProjectionMatrix(projectionMatrix);
    	textSprite.drawWithProjectionMatrix(projectionMatrix);
    }
    
    @Override
    public boolean hitTest(PointF testPoint)
    {
    	// Both hitTest overloads report no hit for any point.
    	return false;
    }
    
    @Override
    public boolean hitTest(PointF testPoint, float testRadius)
    {
    	return false;
    }
    
    /* PROPERTY :: Position */
    @Override
    public void setPosition(PointF position)
    {
    	// Setting the position touches nothing else; updateMatrices reads it on the next update.
    	this.position = position;
    }
    
    
    @Override
    public PointF position()
    {
    	return this.position;
    }
    
    /* PROPERTY :: Speed */
    @Override
    public void setSpeed(float speed)
    {
    	
    }
    /**
     * Speed, direction, velocity and rotation are not stored; their getters return zero or null.
     */
    @Override
    public float speed()
    {
    	return 0;
    }
    
    /* PROPERTY :: Direction */
    @Override
    public void setDirection(PointF direction)
    {
    	
    }
    @Override
    public PointF direction()
    {
    	return null;	
    }
    
    @Override
    public PointF velocity()
    {
    	return null;	
    }
    
    /* PROPERTY :: Scale */
    @Override
    public void setScale(PointF scale)
    {
    	// The reference is kept as given, so the in-place changes made by update also reach the
    	// caller's object.
    	this.scale = scale;
    }
    @Override
    public PointF scale()
    {
    	return this.scale;
    }
    
    /* PROPERTY :: Rotation */
    @Override
    public void setRotation(PointF rotation)
    {
    	
    }
    @Override
    public PointF rotation()
    {
    	return null;
    }
    
    /* PROPERTY :: Radius */
    @Override
    public float radius()
    {
    	return 0;
    }
    
    @Override
    public void setCollisionEnabled(boolean enabled)
    {
    	
    }
    @Override
    public boolean collisionEnabled()
    {
    	return false;
    }
    
    /* PROPERTY :: Collidable */
    @Override
    public void setAllowCollisionChanges(boolean allow)
    {
    	
    }
    @Override
    public boolean allowCollisionChanges()
    {
    	return false;
    }
    
    @Override
    public void setAlphaMultiplier(float alpha)
    {
    	// Keeps alpha for alphaMultiplier and update, and forwards it to whichever sprites still
    	// exist.
    	this.alpha = alpha;
    	
    	// apply transparency to this
    	if (this.badgeSprite != null) {
    		this.badgeSprite.updateAlpha(alpha);
    	}
    	if (this.textSprite != null) {
    		this.textSprite.updateAlpha(alpha);
    	}
    }
    
    @Override
    public float alphaMultiplier()
    {
    	return this.alpha;
    }
    
	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * Releasing the offer removes the node through the scene graph singleton, the same path a
	 * finished fade-out takes.
	 */
	public void offerReleased(Intent extras) {
		this.removeFromScene();
	}
	
	public void removeFromScene() {
		Scenegraph.getInstance().removeNode(this);
	}
	
	
	void updateMatrices()
	{
	    // One 16-float array serves both sprites and is reset to identity before each use. Calling
	    // translateM and then scaleM scales model coordinates first and then moves them, so the
	    // badge spans scale units at position, while the text is scaled by padding (16 at factor
	    // 2) and placed at position plus textOffset.
	    float[] transformationMatrix = new float[16];
	    
	    Matrix.setIdentityM(transformationMatrix, 0);
	    Matrix.translateM(transformationMatrix, 0, this.position.x, this.position.y, 0);
	    Matrix.scaleM(transformationMatrix, 0, this.scale.x, this.scale.y, 1.0f);
	    badgeSprite.setMatrix(transformationMatrix);
	    
	    Matrix.setIdentityM(transformationMatrix, 0);
	    Matrix.translateM(transformationMatrix, 0, this.position.x + this.textOffset.x, this.position.y + this.textOffset.y, 0.0f);
	    Matrix.scaleM(transformationMatrix, 0, this.padding, this.padding, 1.0f);
	    textSprite.setMatrix(transformationMatrix);
	}
	
	private PointF cornerPosition(OfferSession.OffersCorner corner)
	{
	    // Uses its own fixed 16 by 15 size instead of targetScale, with y growing upward and a
	    // padding of zero. At factor 2 on a 1080 by 1920 screen: bottom left (32, 30), top left
	    // (32, 1890), top right (1048, 1890), and bottom right or any other value (1048, 30).
	    float contentScaleFactor = DeviceUtils.contentScaleFactor(context);
	    
	    float padding;
		PointF scale;
		
		scale = new PointF(16 * contentScaleFactor, 15 * contentScaleFactor);
	    // For bottom left the size itself is returned as the position, a new object on each call.
	    PointF returnPosition = scale;
	    
	    padding = 0.0f;
	    
	    RectF screenBounds = DeviceUtils.screenbounds(getContext());
	    // y grows upwards here, so the top corners sit at the screen height
	    switch (corner) {
	        case OFFERS_CORNER_BOTTOM_LEFT:
	            break;
	        case OFFERS_CORNER_TOP_LEFT:
	            returnPosition = new PointF(scale.x, screenBounds.height() - scale.y - padding);
	            break;
	        case OFFERS_CORNER_TOP_RIGHT:
	            returnPosition = new PointF(screenBounds.width() - scale.x - padding, screenBounds.height() - scale.y - padding);
	            break;
	        default:
	            returnPosition = new PointF(screenBounds.width() - scale.x - padding, scale.y);
	            break;
	    }
	    return returnPosition;
	}

}
