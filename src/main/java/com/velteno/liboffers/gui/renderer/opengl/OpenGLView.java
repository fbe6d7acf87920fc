/*
 * Hosts a translucent, on-top GLSurfaceView that renders on demand through an OpenGL ES 2 context
 * from OpenGLContextFactory, and forwards draw, update and surface callbacks to a delegate. When
 * the surface size changes, onSurfaceChanged calls setupView on the render thread, which records
 * the current context, sets the viewport and loads the clear colour. While the background layer is
 * enabled, each update step eases the current background colour toward a target colour and sets
 * colourChanged. display reloads the clear colour only while that flag is set, then asks the
 * delegate to draw.
 */
package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velteno.liboffers.utils.OffersLog;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLView extends GLSurfaceView implements OpenGLRendererDelegate {

    public OpenGLView(Context context) {
        super(context);
        initialise();
    }

    public OpenGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    protected void initialise() {

        OffersLog.d("OffersOpenGLView", "initialise");

        // In edit mode (layout previews) all GL setup is skipped, so renderer and contextFactory
        // stay null.
        if(!isInEditMode()) {
	        colourChanged = false;
	        backgroundLayerEnabled = false;
	        targetColour = 0;
	        currentBackgroundColour = 0;

	        // create scratch buffers
	        frameBuffer = IntBuffer.allocate(1);
	        depthBuffer = IntBuffer.allocate(1);
	        colourBuffer = IntBuffer.allocate(1);
	        scratchBuffer = IntBuffer.allocate(1);
	
	        // create the context factory
	        contextFactory = new OpenGLContextFactory();
	        
	        // create the EGL factory - this will create the actual context
	        setEGLContextFactory(contextFactory);
	        
	        // tell the view what version of rendering API it supports
	        setEGLContextClientVersion(2);
	
	        // choose an RGBA8888 config with a 16 bit depth buffer and no stencil
	        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
	        
	        // A translucent surface placed above the window lets pixels drawn with alpha below 1
	        // show the views behind it.
	        getHolder().setFormat(PixelFormat.TRANSLUCENT);
	        setZOrderOnTop(true);
	        
	        // create our renderer
	        renderer = new OpenGLRendererWrapper(this);
	        
	        // The context factory and config chooser must be set before setRenderer starts the
	        // render thread, and setRenderMode needs a renderer already set; the factory also
	        // requests version 2 in its own attribute list.
	        setRenderer(renderer);
	        
	        // the view should not continually render
	        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        } 
    }

    /**
     * Clears the renderer's reference back to this view before dropping it, so the wrapper stops
     * forwarding callbacks here.
     */
    public void cleanup() {
        OffersLog.d("OffersOpenGLView", "cleanup");

        previousContext = null;
        cachedContext = null;

        renderer.setDelegate(null);
        renderer = null;

        contextFactory = null;
    }

    /**
     * The colour is marked as changed only when the background layer is enabled; otherwise the new
     * target is just stored until easing runs.
     */
    public void setTargetBackgroundColour(int targetBackgroundColour) {
        targetColour = targetBackgroundColour;
        if(backgroundLayerEnabled) {
            colourChanged = true;
        }
    }

    public int targetBackgroundColour() {
        return targetColour;
    }

    public void setBackgroundLayerEnabled(boolean enabled) {
        backgroundLayerEnabled = enabled;
    }
    
    public boolean isBackgroundLayerEnabled() {
    	return backgroundLayerEnabled;
    }
    
    public boolean isBackgroundLayerActive() {
    	return backgroundLayerActive;
    }

    public void setBackgroundLayerActive(boolean active) {
    	backgroundLayerActive = active;
    }

    public boolean hasBackgroundColourChanged() {
        return colourChanged;
    }
    
    public void setBackgroundColourChanged(boolean changed) {
    	colourChanged = changed;
    }

    public void setDelegate(OpenGLViewDelegate delegate) {
        OffersLog.d("OffersOpenGLView", "setting OpenGLView delegate: " + delegate);
        this.delegate = delegate;
    }

    public Rect getBounds() {
        return bounds;
    }

    
    
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	return false;
    }
    
    public void setupView(Rect newBounds) {
        OffersLog.d("OffersOpenGLView", "setupView");

        // first off we need to record the active rendering context
        renderContext = currentEglContext();

        // setupView must run on a thread with a current context, as it does when called from
        // onSurfaceChanged; otherwise it throws before any GL call.
        if(renderContext.equals(EGL10.EGL_NO_CONTEXT)) {
            throw new IllegalStateException("Render thread OpenGL context is invalid");
        }

        bounds = newBounds;

        int width = bounds.width();
        int height = bounds.height();

        // This is the surface centre in pixels; for example, a 1080x1920 surface gives (540, 960).
        centre = new PointF(width * 0.5f, height * 0.5f);

        OffersLog.d("OffersOpenGLView", "Setting viewport size (0,0," + width + "," + height);

        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);

        // clear the background with current colour settings
        clearBackground();
        
        // caches the available open gl extensions
        OpenGLExtensions.cacheOpenGLESExtensions();
    }

    /**
     * The returned flag keeps colourChanged true on every step while the colour is still easing,
     * and it turns false once the target is reached.
     */
    public void updateWithTimestep(double elapsedTime, double frameIntervalRatio) {

    	if(backgroundLayerEnabled) {
        	colourChanged = updateBackgroundColour(elapsedTime, frameIntervalRatio);
        }
    }
    
    /**
     * Each step moves every channel a fixed fraction of its remaining gap, working on 0–1 floats.
     * With frameIntervalRatio 1, delta is 0.2, so alpha going from 0 toward 255 becomes 51, then
     * 91 (0.36 of full), closing in geometrically.
     */
    private boolean updateBackgroundColour(double elapsedTime, double frameIntervalRatio) {

        final float targetR = Color.red(targetColour) / 255.0f;
        final float targetG = Color.green(targetColour) / 255.0f;
        final float targetB = Color.blue(targetColour) / 255.0f;
        final float targetA = Color.alpha(targetColour) / 255.0f;

        float currentR = Color.red(currentBackgroundColour) / 255.0f;
        float currentG = Color.green(currentBackgroundColour) / 255.0f;
        float currentB = Color.blue(currentBackgroundColour) / 255.0f;
        float currentA = Color.alpha(currentBackgroundColour) / 255.0f;

        boolean colourIsChanging = false;

        final float dr = targetR - currentR;
        final float dg = targetG - currentG;
        final float db = targetB - currentB;
        final float da = targetA - currentA;

        // Any channel gap above 0.001, about a quarter of one 0–255 unit, counts as still
        // changing.
        if(Math.abs(da) > 0.001f || Math.abs(dr) > 0.001f || Math.abs(dg) > 0.001f || Math.abs(db) > 0.001f) {

            // With a ratio of 5, delta is 1 and the colour reaches the target in one step.
            float delta = ((float)frameIntervalRatio) * 0.2f;

            currentA += da * delta;
            currentR += dr * delta;
            currentG += dg * delta;
            currentB += db * delta;

            // convert it back to ints and update our background colour
            int newColour = Color.argb((int)(currentA * 255), (int)(currentR * 255), (int)(currentG * 255), (int)(currentB * 255));
            // when the remaining step is below one unit per channel, settle on the target
            currentBackgroundColour = (newColour == currentBackgroundColour) ? targetColour : newColour;

            // force a redraw
            colourIsChanging = true;
        }

        return colourIsChanging;    	
    }

    /**
     * The clear colour is reloaded only when easing changed it; then the whole bounds go to the
     * delegate to draw. The controller reaches this through its render method.
     */
    public void display() {

    	if(backgroundLayerEnabled) {
 	        if(colourChanged) {
	            // clear the background with current colour settings
	            clearBackground();
	        }
    	}

        // asks the delegate to draw
        if(delegate != null) {
			delegate.openGLViewDrawInRect(this, bounds);
        }
    }

    /**
     * Converts each 0–255 channel of the current colour to 0–1 for glClearColor; this only sets
     * the clear colour and issues no clear.
     */
    void clearBackground() {
        GLES20.glClearColor(Color.red(currentBackgroundColour) / 255.0f, Color.green(currentBackgroundColour) / 255.0f,
                Color.blue(currentBackgroundColour) / 255.0f, Color.alpha(currentBackgroundColour) / 255.0f);   	
    }
    
    /**
     * Both report success without touching any context.
     */
    public boolean bindContext() {
        return true;
    }

    public boolean unbindContext() {
        return true;
    }
    
    /**
     * Returns the context current on the calling thread, which is EGL_NO_CONTEXT on a thread with
     * none bound.
     */
    private EGLContext currentEglContext() {
        EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        
        return context;
    }

    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	OffersLog.d("OffersOpenGLView", "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	OffersLog.d("OffersOpenGLView", "onDetachedFromWindow");
    }
    
    
    // member variables
    private EGLContext renderContext;
    private EGLContext previousContext;
    private EGLContext cachedContext;
    private Rect bounds;
    private OpenGLViewDelegate delegate = null;
    private OpenGLContextFactory contextFactory;
    private OpenGLRendererWrapper renderer;
    private PointF centre;
    IntBuffer frameBuffer;
    IntBuffer depthBuffer;
    IntBuffer colourBuffer;
    IntBuffer scratchBuffer;
    protected boolean backgroundLayerEnabled;
    protected boolean backgroundLayerActive;
    /**
     * Set by updateWithTimestep or setTargetBackgroundColour, and read by display to decide
     * whether to reload the clear colour.
     */
    private boolean colourChanged;

    private int targetColour;
    /**
     * Packed ARGB colour currently shown; it starts at 0 (transparent black), and easing moves it
     * toward targetColour.
     */
    private int currentBackgroundColour;

    /**
     * The callbacks below forward to the delegate when one is set; OpenGLViewController passes
     * itself in through setDelegate.
     */
    @Override
    public void openGLViewDrawInRect(OpenGLView view, Rect bounds) {
        if(delegate != null) {
            delegate.openGLViewDrawInRect(view, bounds);
        }
    }

    @Override
    public void doUIUpdate() {
        if(delegate != null) {
            delegate.doUIUpdate();
        }
    }

    @Override
    public void doUIDraw() {
        if(delegate != null) {
            delegate.doUIDraw();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        OffersLog.d("OffersOpenGLView", "onSurfaceChanged - " + width + ", " + height);
        // Bounds and viewport are rebuilt at the new size before the delegate is told, so the
        // delegate already sees the updated bounds.
        setupView(new Rect(0, 0, width, height));
        if(delegate != null) {
            delegate.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        OffersLog.d("OffersOpenGLView", "onSurfaceCreated");
        if(delegate != null) {
            delegate.onSurfaceCreated(gl, config);
        }
    }
}
