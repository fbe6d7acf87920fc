package com.velteno.liboffers.gui.renderer.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.misc.UpdateProxy;
import com.velteno.liboffers.gui.misc.UpdateProxyDelegate;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.utils.OffersLog;

import java.lang.reflect.Constructor;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLViewController extends FrameLayout implements UpdateProxyDelegate, ViewController, OpenGLViewDelegate {

    public OpenGLViewController(Context context) {
        super(context);
        initialise();
    }

    public OpenGLViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    /**
     * The update method is set before the proxy exists, so setUpdateMethod skips the proxy here;
     * the proxy is then built from the stored settings.
     */
    protected void initialise() {
        OffersLog.d("OffersOpenGLViewController", "initialise");

        // set the default frame interval and update method
        setFrameInterval(OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW);
        setUpdateMethod(OfferSession.OffersUpdateMethod.TIMER);
        paused = false;

        // create the update proxy
        updateProxy = new UpdateProxy(this, updateMethodSetting, frameIntervalSetting);

        // need to do this so that touches go through the OpenGLView in the view hierarchy
        // and not straight to its parent layer
        setClickable(true);

        // record the current update time so we have a basis for comparison
        recordUpdateTime();
    }

    /**
     * The class must extend OpenGLView and have a public constructor taking a Context. Any
     * failure, including a bad cast, is rethrown as IllegalStateException.
     */
    public void addOpenGLViewFromClass(Class<?> openGLViewClass) {

        OffersLog.d("OffersOpenGLViewController", "addOpenGLViewFromClass: " + openGLViewClass);

        // bail out if no view class is specified
        if(openGLViewClass == null) {
            throw new IllegalArgumentException("Invalid view class specified for OpenGLViewController");
        }

        // otherwise move forward and attempt to create and add the specified OpenGL view
        try {
            // get the constructor
            Constructor<?> openGLViewConstructor = openGLViewClass.getConstructor(Context.class);

            // create the OpenGL view
            OpenGLView openGLView = (OpenGLView)openGLViewConstructor.newInstance(getContext());

            // add it to our view hierarchy
            addView(openGLView);

            // inform the view controller that the OpenGL view has been added
            onOpenGLViewAdded(openGLView);

        } catch(Throwable e) {
            e.printStackTrace();
            throw new IllegalStateException("Failed to create OpenGL view");
        }
    }

    public void onOpenGLViewAdded(OpenGLView openGLView) {

        OffersLog.d("OffersOpenGLViewController", "onOpenGLViewAdded: " + openGLView);

        // when we add the OpenGLView we should set the controller as the view delegate
        openGLView.setDelegate(this);
        setOpenGLView(openGLView);

        updateRenderMode();
    }

    protected void doCleanup() {
        shutdown();
    }

    /**
     * Needs openGLView and updateProxy to be set; a second call throws NullPointerException on
     * updateProxy.
     */
    public void shutdown() {
        openGLView.setDelegate(null);
        updateProxy.shutdown();
        updateProxy = null;
    }

    public OpenGLView getOpenGLView() {
        return openGLView;
    }

    public void setOpenGLView(OpenGLView openGLView) {
        this.openGLView = openGLView;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Drives rendering in timer mode by requesting a single frame each time.
     */
    @Override
    public void doUpdate() {
        if(openGLView != null) {
            openGLView.requestRender();
        }
    }

    /**
     * recordUpdateTime must run before checkTimestep, so the elapsed time measured is the gap
     * since the previous update.
     */
    @Override
    public void doUIUpdate() {
        recordUpdateTime();

        checkTimestep();

        if(!paused) {
            OffersLog.d("OffersOpenGLViewController", "Update start", false);
            update();
            OffersLog.d("OffersOpenGLViewController", "Update end", false);
        }
    }

    @Override
    public void doUIDraw() {
        OffersLog.d("OffersOpenGLViewController", "Render start", false);
        render();
        OffersLog.d("OffersOpenGLViewController", "Render end", false);
    }

    public void update() {
    }

    public void render() {
    	openGLView.display();
    }

    @Override
    public void openGLViewDrawInRect(OpenGLView view, Rect bounds) {
    }

    @Override
    public OfferSession.OffersFrameInterval frameInterval() {
        return frameIntervalSetting;
    }

    /**
     * The LINKED_TO_DRAW check uses the current update method, so a later switch to LINKED_TO_DRAW
     * does not clamp an interval that was set earlier.
     */
    @Override
    public void setFrameInterval(OfferSession.OffersFrameInterval frameInterval) {

        // if the update method is linked to the draw phase we have to use
        // the LOW frame interval
        if(updateMethodSetting == OfferSession.OffersUpdateMethod.LINKED_TO_DRAW) {
            frameInterval = OfferSession.OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
            OffersLog.d("OffersOpenGLViewController", "Limiting the frame interval to LOW because the update method is currently set to be linked to the draw phase");
        }

        if(frameInterval != frameIntervalSetting) {
            frameIntervalSetting = frameInterval;

            // update our cached time step
            timestep = 1.0 / (60.0 / frameIntervalSetting.getValue());

            // restart the updates so they use the new frame rate
            stopUpdating();
            restartUpdating();
        }
    }

    @Override
    public OfferSession.OffersUpdateMethod updateMethod() {
        return updateMethodSetting;
    }

    /**
     * stopUpdating and restartUpdating run before updateMethodSetting is assigned, so they still
     * see the old setting. The proxy itself is given the new method.
     */
    @Override
    public void setUpdateMethod(OfferSession.OffersUpdateMethod updateMethod) {

        if(updateMethodSetting != updateMethod) {
            stopUpdating();
            if (updateProxy != null) {
                updateProxy.setUpdateMethod(updateMethod);
            }
            restartUpdating();

            updateMethodSetting = updateMethod;
        }

        updateRenderMode();
    }

    /**
     * Timer mode redraws only when doUpdate requests it; any other method renders continuously.
     */
    void updateRenderMode() {

        if(updateMethodSetting == OfferSession.OffersUpdateMethod.TIMER) {
            // in timer mode the open gl view *only* re-draws when dirty
            if(openGLView != null) {
                openGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        } else {
            // otherwise the open gl view renders continuously
            if(openGLView != null) {
                openGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            }
        }
    }

    void restartUpdating() {
        // we always need to record the current update time
        recordUpdateTime();

        if(updateProxy != null) {
            updateProxy.startUpdating(frameIntervalSetting);
        }
    }

    void stopUpdating() {
        if(updateProxy != null) {
            updateProxy.stopUpdating();
        }
    }

    void recordUpdateTime() {
        previousUpdateTime = currentUpdateTime;
        currentUpdateTime = new Date();
    }

    /**
     * The warning fires at ten times the expected step. For example, an interval value of 1 gives
     * a 16.7 ms step and a threshold of about 0.167 s.
     */
    void checkTimestep() {
        double elapsedTime = ((double)currentUpdateTime.getTime() - (double)previousUpdateTime.getTime()) / 1000.0;
        double expectedTimestep = 1.0 / (60.0 / frameIntervalSetting.getValue());
        double tolerance = expectedTimestep * 10.0;

        // if the elapsed time is significantly greater than expected then report a warning
        if(elapsedTime >= tolerance) {
            OffersLog.publicAPI("Offers", "WARNING: Update longer than expected. [Timestep = " + elapsedTime + ", Expected = " + expectedTimestep + ", Threshold = " + tolerance + ", FrameInterval = " + frameIntervalSetting + "]");
        }
    }

    /**
     * Returns the nominal step derived from the frame interval, not the measured time between
     * updates.
     */
    public double timeSinceLastUpdate() {
        return timestep;
    }

    /**
     * Basic on-intercept handler that checks the open gl view to see if it is interested
     * in the touch event.
     *
     * @param event The input event coming from the device
     * @return True if the event is intercepted
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = getOpenGLView().onInterceptTouchEvent(event);
        OffersLog.d("OffersOpenGLViewController", "onInterceptTouchEvent returning " + ret, false);
        return ret;
    }

    /**
     * Basic touch event handler that pushes touch events down to the open gl view.
     *
     * @param event The input event coming from the device
     * @return True if the event was consumed
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = getOpenGLView().onTouchEvent(event);
        OffersLog.d("OffersOpenGLViewController", "onTouchEvent returning " + ret, false);
        return ret;
    }

    /*
     * Surface events from the OpenGL view are only logged
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        OffersLog.d("OffersOpenGLViewController", "onSurfaceChanged - " + width + ", " + height);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        OffersLog.d("OffersOpenGLViewController", "onSurfaceCreated");
    }
    

    /*
     * Pass pause/resume events down to OpenGL 
     */
    @Override
    public void onPause() {
    	OffersLog.d("OffersOpenGLViewController", "onPause");
    	getOpenGLView().onPause();
    }
    
    @Override
    public void onResume() {
    	OffersLog.d("OffersOpenGLViewController", "onResume");
    	getOpenGLView().onResume();
    }


    // Members
    private UpdateProxy updateProxy;
    private OfferSession.OffersUpdateMethod updateMethodSetting;
    private OfferSession.OffersFrameInterval frameIntervalSetting;
    private boolean paused;
    private OpenGLView openGLView;
    private double timestep;
    private Date currentUpdateTime;
    private Date previousUpdateTime;
}
