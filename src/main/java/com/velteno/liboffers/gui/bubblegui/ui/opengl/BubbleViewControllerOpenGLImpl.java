/*
 * Runs an OpenGL bubble scene for offers, keeping its state in the shared Scenegraph singleton.
 * Public calls arrive on the caller's thread and are queued onto the GL thread with
 * getOpenGLView().queueEvent, where they create bubble and badge nodes or adjust the count of
 * floating offers. That count switches the background layer on and off and broadcasts its state.
 * Each frame, update() advances the scenegraph and rebuilds the projection matrix, and
 * openGLViewDrawInRect then draws with that matrix. cleanup() frees the singletons on the GL
 * thread, then tells the delegate on the UI thread.
 */
package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;

import com.velteno.liboffers.gui.bubblegui.badgenode.opengl.BadgeNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.opengl.BubbleNodeOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLViewController;
import com.velteno.liboffers.gui.renderer.opengl.ShaderProgramManager;
import com.velteno.liboffers.gui.renderer.opengl.TextureManager;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.opengl.EmitterNodeOpenGLImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

/**
 * Implementation of the [BubbleViewController] interface. Uses openGL es 2.0 to build interface.
 */
public class BubbleViewControllerOpenGLImpl extends OpenGLViewController implements BubbleViewController {

    /**
     * Column-major 4x4 orthographic matrix, rewritten in update() and read in
     * openGLViewDrawInRect, so each draw uses the bounds from the latest update.
     */
    private float[] projectionMatrix = new float[16];

    private ViewControllerDelegate delegate;

    private BubbleViewControllerBroadcastReceiver broadcastReceiver;

    /**
     * Releases minus removals, changed only on the GL thread; the background layer turns on when a
     * release makes it positive and off when a removal brings it to exactly 0.
     */
    private int offersFloating;
    /**
     * Position given to each new bubble and to telemetry; it only grows and is reset to 0 only in
     * initialise().
     */
    private int bubbleIndex;

    private boolean greyBackgroundAfterAutoRelease;
    private boolean backgroundLayerEnabled;

    /**
     * Must be set before any bubble is added, because addBubbleForOfferOnGLThread calls it without
     * a null check.
     */
    private OfferGuiTelemetryHandler telemetryHandler;

    //region Life cycle

    public BubbleViewControllerOpenGLImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleViewControllerOpenGLImpl(Context context) {
        super(context);
    }

    /**
     * Configure the view controller
     */
    @Override
    protected void initialise() {
        // Base setup runs first; the fields below are then reset so a re-initialised controller
        // starts with no floating offers and index 0.
        super.initialise();

        offersFloating = 0;
        backgroundLayerEnabled = false;
        greyBackgroundAfterAutoRelease = false;
        bubbleIndex = 0;

        this.broadcastReceiver = new BubbleViewControllerBroadcastReceiver(this, getContext());
    }

    //endregion

    //region Bubble view

    @Override
    public void addBubbleViewFromClass(Class<?> clazz) {
        OffersLog.d("OffersBubbleViewController", "addBubbleViewFromClass: " + clazz);
        super.addOpenGLViewFromClass(clazz);
    }

    @Override
    public void onBubbleViewAdded(BubbleView bubbleView) {
        OffersLog.d("OffersBubbleViewController", "onBubbleViewAdded: " + bubbleView);
        super.onOpenGLViewAdded((OpenGLView) bubbleView);
    }

    /**
     * Unlike the no-argument initialise(), this overload only applies the given properties.
     */
    public void initialise(HashMap<String, Object> properties) {
        parseProperties(properties);
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        //check if background was changed
        Boolean backgroundHasChanged = (Boolean) properties.get("backgroundLayerEnabled");
        // Only a present key changes state, and a value that is not a Boolean throws
        // ClassCastException. The view is updated only when one exists, so a value parsed before
        // the view is attached is kept only in the field.
        if (backgroundHasChanged != null && backgroundHasChanged != backgroundLayerEnabled) {
            backgroundLayerEnabled = backgroundHasChanged;
            if (getOpenGLView() != null) {
                getOpenGLView().setBackgroundLayerEnabled(this.backgroundLayerEnabled);
            }
        }

        // check if the grey background after auto release has changed
        Boolean greyBackgroundAfterAutoReleaseHasChanged = (Boolean) properties.get("enableGreyBackgroundAfterAutoRelease");
        // This flag is only stored; onOfferReleasedOnGLThread reads it when a corner tap comes in.
        if (greyBackgroundAfterAutoReleaseHasChanged != null && greyBackgroundAfterAutoReleaseHasChanged != greyBackgroundAfterAutoRelease) {
            greyBackgroundAfterAutoRelease = greyBackgroundAfterAutoReleaseHasChanged;
        }
    }

    @Override
    public void cleanup() {
        OffersLog.d("OffersBubbleViewController", "cleanup");
        // Two hops: the cleanup runs on the GL thread, then post() moves back to the UI thread to
        // notify the delegate, so setViewControllerDelegate must have been called first.
        getOpenGLView().queueEvent(new Runnable() {

            @Override
            public void run() {
                BubbleViewControllerOpenGLImpl.this.doCleanupOnGLThread();
                BubbleViewControllerOpenGLImpl.this.post(new Runnable() {

                    @Override
                    public void run() {
                        BubbleViewControllerOpenGLImpl.this.delegate.onViewControllerCleanupComplete();
                    }
                });
            }
        });
    }

    protected void doCleanupOnGLThread() {
        OffersLog.d("OffersBubbleViewController", "doCleanupOnGLThread");
        OpenGLView view = getOpenGLView();

        // The four singletons are released while the view's context is bound. The view itself is
        // cleaned up after unbinding, and the base class runs last.
        view.bindContext();

        ThemeManager.releaseInstance();
        Scenegraph.releaseInstance();
        TextureManager.releaseInstance();
        ShaderProgramManager.releaseInstance();

        view.unbindContext();

        view.cleanup();

        super.doCleanup();
    }

    @Override
    public void offerReleased(Intent intent) {
        OffersLog.d("OffersBubbleViewController", "offerReleased");
        // releaseType is copied out of the Intent on the caller's thread so the GL task never
        // touches the Intent; when the extra is absent the map stays empty.
        final HashMap<String, Object> releaseParams = new HashMap<String, Object>(2);
        final String type = intent.getStringExtra("releaseType");
        if (type != null) {
            releaseParams.put("releaseType", type);
        }

        getOpenGLView().queueEvent(new Runnable() {

            @Override
            public void run() {
                onOfferReleasedOnGLThread(releaseParams);
            }
        });
    }

    private void onOfferReleasedOnGLThread(HashMap<String, Object> releaseParams) {
        OffersLog.d("OffersBubbleViewController", "doOfferReleasedOnGLThread");
        // the offer was released by a corner tap while the grey background after auto release is wanted
        boolean isButtonTapped = false;
        // True only for the case "grey option on, background off, releaseType is cornerTap"; with
        // releaseType "auto" or the background already on, nothing changes here.
        if (greyBackgroundAfterAutoRelease && !backgroundLayerEnabled && "cornerTap".equals(releaseParams.get("releaseType"))) {
            isButtonTapped = true;
        }

        offersFloating++;
        OffersLog.d("OffersBubbleViewController", "Number of offers floating =  " + offersFloating);

        //check that the background layer should be active if there is one more offer released.
        if (offersFloating > 0) {
            // First floating offer: a corner tap turns the background on, and an enabled
            // background fades toward black at alpha 128 of 255. The layer is marked active even
            // when disabled, and active=true is broadcast.
            if (getOpenGLView().isBackgroundLayerActive() == false) {
                //conditions for black background active should be background is enabled OR user has tapped on button AND auto release is in place
                if (isButtonTapped) {
                    backgroundLayerEnabled = true;
                    getOpenGLView().setBackgroundLayerEnabled(true);
                }
                if (backgroundLayerEnabled) {
                    getOpenGLView().setTargetBackgroundColour(Color.argb(128, 0, 0, 0));
                }
                getOpenGLView().setBackgroundLayerActive(true);

                Intent intent = new Intent("offerBackgroundLayerActive");
                intent.putExtra("active", getOpenGLView().isBackgroundLayerActive());
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            } else {
                // take into account that the background layer can be turned on in the middle of the offer being released
                if (isButtonTapped && !backgroundLayerEnabled) {
                    backgroundLayerEnabled = true;
                    getOpenGLView().setBackgroundLayerEnabled(true);
                    getOpenGLView().setTargetBackgroundColour(Color.argb(128, 0, 0, 0));
                }
            }
        }
    }

    @Override
    public void offerRemoved(Intent intent) {
        OffersLog.d("OffersBubbleViewController", "offerRemoved");
        getOpenGLView().queueEvent(new Runnable() {

            @Override
            public void run() {
                onOfferRemovedOnGLThread();
            }
        });
    }

    private void onOfferRemovedOnGLThread() {
        OffersLog.d("OffersBubbleViewController", "doOfferRemovedOnGLThread");

        // Example: two releases give 2, one removal gives 1 and nothing changes, and the second
        // removal gives 0 and hides the layer.
        offersFloating--;
        OffersLog.d("OffersBubbleViewController", "Number of offers floating =  " +
                offersFloating);

        //check to see if the background layer should be active after an offer is removed.
        //if this is the last one to be removed.
        if (offersFloating == 0 && getOpenGLView().isBackgroundLayerActive()) {
            // An enabled background fades to fully transparent. Because a corner tap leaves
            // backgroundLayerEnabled true, later releases darken the background again.
            if (backgroundLayerEnabled) {
                getOpenGLView().setTargetBackgroundColour(Color.argb(0, 0, 0, 0));
            }
            getOpenGLView().setBackgroundLayerActive(false);

            Intent intent = new Intent("offerBackgroundLayerActive");
            intent.putExtra("active", getOpenGLView().isBackgroundLayerActive());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }

    }

    @Override
    public int numberOfBubblesActive() {
        // Nodes still waiting to be created or added are counted too, so bubbles queued but not
        // yet on screen are included.
        int numberOfBubblesInScene = Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeOpenGLImpl.class);
        int numberOfBubblesToBeCreated = Scenegraph.getInstance().numberOfNodesToBeCreatedOfType(BubbleNodeOpenGLImpl.class);
        int numberOfBubblesToBeAdded = Scenegraph.getInstance().numberOfNodesToBeAddedToSceneOfType(BubbleNodeOpenGLImpl.class);
        return numberOfBubblesInScene + numberOfBubblesToBeCreated + numberOfBubblesToBeAdded;
    }

    @Override
    public void updateBubbleViewForOffer(Offer offer, HashMap<String, Object> _properties) {
        OffersLog.d("OffersBubbleViewController", "updateBubbleViewForOffer");
        // The task holds the offer and map until the GL thread runs it, so the caller's map is
        // changed later on that thread.
        getOpenGLView().queueEvent(new BubbleAddTask(offer, _properties, this));
    }

    private static class BubbleAddTask implements Runnable
    {
        private final Offer offer;
        private final HashMap<String, Object> initialisationData;
        private final BubbleViewControllerOpenGLImpl owner;

        BubbleAddTask(Offer offer, HashMap<String, Object> initialisationData, BubbleViewControllerOpenGLImpl owner) {
            this.offer = offer;
            this.initialisationData = initialisationData;
            this.owner = owner;
        }

        @Override
        public void run()
        {
            owner.addBubbleForOfferOnGLThread(offer, initialisationData);
        }
    }

    private void addBubbleForOfferOnGLThread(Offer offer, HashMap<String, Object> _properties) {
        OffersLog.d("OffersBubbleViewController", "updateBubbleViewForOfferOnGLThread");

        Offer currentOffer = (Offer) offer;
        // Writes offerData, index and emitterClassName into the caller's map, which is then passed
        // to the scenegraph as the node's properties.
        _properties.put("offerData", currentOffer);

        Integer icurBubbleIndex = bubbleIndex;
        _properties.put("index", icurBubbleIndex);
        _properties.put("emitterClassName", EmitterNodeOpenGLImpl.class.getName());
        String nodeType = BubbleNodeOpenGLImpl.class.getName();
        Scenegraph.getInstance().createNode(nodeType, false, _properties, getContext());

        // Telemetry gets the index before the increment: the first bubble reports 0 and the second
        // 1.
        telemetryHandler.offerWasDisplayedWithIndex(offer, icurBubbleIndex);

        bubbleIndex++;
    }

    @Override
    public void setBackgroundLayerEnabled(boolean value) {
        // Only stores the flag; unlike parseProperties, it does not push the value to the view.
        backgroundLayerEnabled = value;
    }

    @Override
    public boolean backgroundLayerEnabled() {
        return backgroundLayerEnabled;
    }

    @Override
    public void updateBadgeNotification(HashMap<String, Object> properties) {
        OffersLog.d("OffersBubbleViewController", "updateBadgeNotification");
        getOpenGLView().queueEvent(new BadgeUpdateTask(properties, this));
    }

    private static class BadgeUpdateTask implements Runnable
    {
        private final HashMap<String, Object> initialisationData;
        private final BubbleViewControllerOpenGLImpl owner;

        BadgeUpdateTask(HashMap<String, Object> initialisationData, BubbleViewControllerOpenGLImpl owner) {
            this.initialisationData = initialisationData;
            this.owner = owner;
        }

        @Override
        public void run()
        {
            owner.createBadgeNodeOnGLThread(initialisationData);
        }
    }

    private void createBadgeNodeOnGLThread(HashMap<String, Object> _properties) {
        OffersLog.d("OffersBubbleViewController", "updateBadgeNotificationOnGLThread");

        // Adds this controller to the caller's map under "parentview" before the badge node is
        // created.
        _properties.put("parentview", this);
        String nodeType = BadgeNodeOpenGLImpl.class.getName();
        Scenegraph.getInstance().createNode(nodeType, true, _properties, getContext());
    }

    @Override
    public void removeBadgeNotification() {
        OffersLog.d("OffersBubbleViewController", "removeBadgeNotification");
        getOpenGLView().queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                removeBadgeNotificationOnGlThread();
            }
        });
    }

    public void removeBadgeNotificationOnGlThread() {
        OffersLog.d("OffersBubbleViewController", "removeBadgeNotificationOnGlThread");
        int nodeCount = Scenegraph.getInstance().numberOfNodesInSceneOfType(BadgeNodeOpenGLImpl.class);
        // Counts only badges already in the scene, so a badge still pending creation is not sent
        // the "shutdown" message.
        if (nodeCount != 0) {
            HashMap<String, Object> properties = new HashMap<String, Object>(1);
            properties.put("identifier", "shutdown");
            Scenegraph.getInstance().sendMessageToNodesOfType(BadgeNodeOpenGLImpl.class, properties);
        }
    }

    @Override
    public void setViewControllerDelegate(ViewControllerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler) {
        this.telemetryHandler = telemetryHandler;
    }

    //endregion

    // region OpenGL Callbacks

    @Override
    public void update() {
        double currentTime = timeSinceLastUpdate();

        // timestep is used to adjust update speeds to keep the same performance at different frame rates.
        // one unit of timestep represents the game at 30fps.
        // a timestep of 0.5 represents the game at 60fps and a timestep of 2.0 reprsents the game at 15fps.
        // e.g. by incorporating the timestep into the movement of a node the same distance will be travelled
        // by the node if the frame rate is out of sync with the target frame rate.
        double targetTimeBetweenFrames = 0.0333333333;
        // Example: 0.0167 s since the last frame gives a timestep of 0.5, and 0.0667 s gives 2.0.
        double timestep = currentTime / targetTimeBetweenFrames;

        final OpenGLView view = getOpenGLView();
        Rect bgRectf = view.getBounds();
        // Maps x from 0 to width and y from 0 to height with the origin at the bottom left, and z
        // from -1 to 1.
        Matrix.orthoM(projectionMatrix, 0, 0.0f, bgRectf.width(), 0.0f, bgRectf.height(), -1.0f, 1.0f);

        view.bindContext();
        // Any Throwable is logged so the view still updates and the context is still unbound after
        // a scenegraph failure.
        try {
            Scenegraph.getInstance().update(currentTime, timestep);
        } catch (Throwable e) {
            OffersLog.e("BubbleViewControllerViewImpl", "Failed to update scenegraph");
            e.printStackTrace();
        }
        view.updateWithTimestep(currentTime, timestep);
        view.unbindContext();
    }

    @Override
    public void openGLViewDrawInRect(OpenGLView view, Rect rect) {
        // Only the colour buffer is cleared before the scenegraph draws with the matrix set in
        // update().
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Scenegraph.getInstance().drawWithProjectionMatrix(projectionMatrix);
    }

    // endregion
}
