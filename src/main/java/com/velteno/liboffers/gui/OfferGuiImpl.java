/*
 * Shows offers as animated bubbles in an overlay drawn over an activity, and decides when each
 * bubble is released. `initialise` stores the config, session and telemetry handler and builds the
 * default bubble data; `startDrawingOverActivity` then finds or creates the bubble controller,
 * attaches it and registers a local broadcast receiver. Broadcasts, timers and config updates all
 * funnel into `determineOffersToDisplay`, which chooses between auto-release and corner-tap
 * releases. Every release is appended to `releasedOffers` with its time and delay, and later
 * releases are spaced from that record. `initialise` must run before drawing starts, because
 * `startDrawingOverActivity` queries the session through `hasOffersAvailable`.
 */
package com.velteno.liboffers.gui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.velteno.liboffers.OfferSession.OffersCorner;
import com.velteno.liboffers.OfferSession.OffersFrameInterval;
import com.velteno.liboffers.OfferSession.OffersUpdateMethod;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewControllerOpenGLImpl;
import com.velteno.liboffers.gui.bubblegui.ui.opengl.BubbleViewOpenGLImpl;
import com.velteno.liboffers.gui.renderer.ViewController;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.theme.Theme;
import com.velteno.liboffers.gui.theme.ThemeManager;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGui;
import com.velteno.liboffers.partnerapi.OfferGuiDeactivateListener;
import com.velteno.liboffers.partnerapi.OfferGuiSession;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OfferGuiImpl implements OfferGui {

    /**
     * Latest offer config; while it is null, the sizing and count getters below fall back to fixed
     * defaults.
     */
    private OfferConfig config;
    private OfferGuiSession session;
    private OfferGuiTelemetryHandler telemetryHandler;
    private OfferGuiDeactivateListener deactivateListener;
    /**
     * Current overlay controller: null before the first start and after a finished cleanup
     * detaches it; most entry points skip their work while it is null.
     */
    private BubbleViewController bubbleController;

    private Context context;
    private OffersCorner corner;
    private OffersFrameInterval frameInterval;
    private OffersUpdateMethod updateMethod;

    /**
     * Fallback counts used by `maximumNumberOfOffersToDisplay` and
     * `numberOfOffersToReleaseFromTheCorner` when no config is set.
     */
    private static final Integer DEFAULT_MAX_OFFERS = 3;
    private static final Integer DEFAULT_CORNER_RELEASE_COUNT = 1;

    /**
     * Created on each start and unregistered and nulled when deactivation begins, so broadcasts
     * stop driving releases during cleanup.
     */
    private OfferBroadcastReceiver receiver;

    /**
     * One map per released offer, with keys "offer", "timestamp" and "delay". Nothing in this
     * class removes entries, so its size counts every release made by this object and caps the
     * auto-release total.
     */
    private List<HashMap<String, Object>> releasedOffers = new ArrayList<>();
    /**
     * Base bubble properties copied into each bubble's data; the theme's `bubble.xml` map replaces
     * the built-in defaults when it loads.
     */
    private HashMap<String, Object> initialisationData;
    /**
     * True from a corner-tap release until the next corner tap or a finished cleanup; while set,
     * `canReleaseOffer` refuses further corner-tap releases.
     */
    private boolean cornerOfferActive;

    /**
     * The stored context is used for tablet detection and theme file loading.
     */
    public OfferGuiImpl(Context applicationContext) {
        context = applicationContext;
    }

    @Override
    public void initialise(OfferConfig config, String guiName, OfferGuiSession guiSession, OfferGuiTelemetryHandler guiTelemetryHandler) {
        OffersLog.d("OffersGUI", "initialise");

        if (guiSession == null)
            throw new IllegalArgumentException("No GUI session");
        if (guiTelemetryHandler == null)
            throw new IllegalArgumentException("No telemetry handler");

        ThemeManager.getInstance().setTheme(guiName);
        this.config = config;
        session = guiSession;
        telemetryHandler = guiTelemetryHandler;

        cornerOfferActive = false;
        corner = OffersCorner.OFFERS_CORNER_BOTTOM_LEFT;
        frameInterval = OffersFrameInterval.OFFERS_FRAME_INTERVAL_LOW;
        updateMethod = OffersUpdateMethod.TIMER;

        loadDefaults();
    }

    @Override
    public void offerDataUpdatedWithConfig(OfferConfig config) {
        OffersLog.d("OffersGUI", "offerConfigUpdated");

        if (config != null) {
            this.config = config;
            if (bubbleController != null) {
                HashMap<String, Object> properties = new HashMap<>(2);
                Boolean backgroundLayerEnabled = this.config.getGreyBackground();
                if (backgroundLayerEnabled != null)
                    properties.put("backgroundLayerEnabled", backgroundLayerEnabled);
                Boolean autoReleaseEnabled = this.config.getEnableGreyBackgroundAfterAutoRelease();
                if (autoReleaseEnabled != null)
                    properties.put("enableGreyBackgroundAfterAutoRelease", autoReleaseEnabled);
                bubbleController.parseProperties(properties);
            }
        }

        determineOffersToDisplay();
    }

    @Override
    public OffersFrameInterval frameInterval() {
        return frameInterval;
    }

    @Override
    public void setFrameInterval(OffersFrameInterval offersFrameInterval) {
        frameInterval = offersFrameInterval;
    }

    @Override
    public OffersUpdateMethod updateMethod() {
        return updateMethod;
    }

    @Override
    public void setUpdateMethod(OffersUpdateMethod updateMethod) {
        this.updateMethod = updateMethod;
    }

    @Override
    public void startDrawingOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval frameInterval) {
        OffersLog.d("OffersGUI", "startDrawingOverActivity");

        receiver = new OfferBroadcastReceiver(this, activity.getApplication());
        this.corner = corner;
        this.frameInterval = frameInterval;

        DeviceUtils.clearCacheData();

        bubbleController = findBubbleViewController(activity);

        boolean addToActivity = false;

        // No controller was found in the layout, so one is created here and attached to the window
        // only after its view and frame interval are set up.
        if (bubbleController == null) {
            addToActivity = true;
            bubbleController = createBubbleViewController(activity);
        }

        bubbleController.setTelemetryHandler(telemetryHandler);
        // Each overlay tells its own completion, so an old one finishing after a new one has
        // started acts on the old one only.
        final BubbleViewController controller = bubbleController;
        bubbleController.setViewControllerDelegate(new ViewControllerDelegate() {
            @Override
            public void onViewControllerCleanupComplete() {
                OfferGuiImpl.this.onViewControllerCleanupComplete(controller);
            }
        });

        BubbleView bubbleView = findBubbleView(activity);
        if (bubbleView != null) {
            bubbleController.onBubbleViewAdded(bubbleView);
        } else {
            bubbleController.addBubbleViewFromClass(BubbleViewOpenGLImpl.class);
        }

        ((ViewController) bubbleController).setFrameInterval(this.frameInterval);

        if (addToActivity)
            addViewToActivity(activity);

        bubbleController.setVisibility(View.VISIBLE);

        // When config is null the map stays empty, but it is still parsed so the controller
        // receives its property pass.
        HashMap<String, Object> properties = new HashMap<>(2);

        if (config != null) {
            Boolean backgroundLayerEnabled = this.config.getGreyBackground();
            if (backgroundLayerEnabled != null)
                properties.put("backgroundLayerEnabled", backgroundLayerEnabled);
            Boolean autoReleaseEnabled = this.config.getEnableGreyBackgroundAfterAutoRelease();
            if (autoReleaseEnabled != null)
                properties.put("enableGreyBackgroundAfterAutoRelease", autoReleaseEnabled);
        }

        bubbleController.parseProperties(properties);

        // When the session already has offers, the first release check runs after a 100 ms delay
        // instead of inline.
        if (hasOffersAvailable())
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    determineOffersToDisplay();
                }
            }, 100);

        OffersLog.d("OffersGUI", "Finished startDrawingOverActivity");
    }

    @Override
    public void pauseDrawing() {
        OffersLog.d("OffersGUI", "pauseDrawing");
        if (bubbleController != null)
            ((ViewController) bubbleController).setPaused(true);
    }

    @Override
    public void resumeDrawing() {
        OffersLog.d("OffersGUI", "resumeDrawing");
        if (bubbleController != null)
            ((ViewController) bubbleController).setPaused(false);
    }

    @Override
    public void deactivateUiWithListener(OfferGuiDeactivateListener listener) {
        if (deactivateListener == null) {
            OffersLog.d("OffersGUI", "deactivateUiWithListener");
            deactivateListener = listener;
            if (receiver != null) {
                receiver.unregister();
                receiver = null;
            }
            if (bubbleController != null)
                bubbleController.cleanup();
        } else {
            OffersLog.d("OffersGUI", "Offers GUI is already in the process of being deactivated");
        }
    }

    private void onViewControllerCleanupComplete(BubbleViewController finished) {
        OffersLog.d("OffersGUI", "onViewControllerCleanupComplete");
        // A controller attached to a parent view is detached, and dropped while it is still the
        // current one. Otherwise it is only hidden and kept, so isUIActive reports false.
        ViewParent viewParent = ((View)finished).getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView((View) finished);
            if (bubbleController == finished)
                bubbleController = null;
        } else {
            finished.setVisibility(View.GONE);
        }
        cornerOfferActive = false;
        // The listener is cleared before it is called, so a new deactivation requested from inside
        // the callback is accepted.
        if (deactivateListener != null) {
            OfferGuiDeactivateListener listener = deactivateListener;
            deactivateListener = null;
            listener.deactivateUIComplete();
        }
    }

    @Override
    public void removeView() {
        // Empty method due to polymorphism requirements
    }

    @Override
    public boolean isUIActive() {
        return bubbleController != null && bubbleController.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle bundleState) {
        bundleState.putInt("offerUICorner", corner.ordinal());
        bundleState.putInt("offerUIFrameInterval", frameInterval.ordinal());
        bundleState.putInt("offerUIUpdateMethod", updateMethod.ordinal());
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle bundleState) {
        int corner = bundleState.getInt("offerUICorner");
        int frameInterval = bundleState.getInt("offerUIFrameInterval");
        int updateMethod = bundleState.getInt("offerUIUpdateMethod");

        this.corner = OffersCorner.values()[corner];
        this.frameInterval = OffersFrameInterval.values()[frameInterval];
        this.updateMethod = OffersUpdateMethod.values()[updateMethod];

        OffersLog.d("OffersGUI", "Restarting UI after state restore");
        if (bubbleController == null)
            startDrawingOverActivity(activity, this.corner, this.frameInterval);
        else {
            // With no listener the guard is never set, so the new overlay starts straight away
            // while the old one's cleanup is pending; that cleanup removes only the old one.
            deactivateUiWithListener(null);
            startDrawingOverActivity(activity, this.corner, this.frameInterval);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (bubbleController != null) {
            deactivateUiWithListener(null);
            startDrawingOverActivity(activity, corner, frameInterval);
        }
    }

    @Override
    public void onPause() {
        if (bubbleController != null)
            ((ViewController)bubbleController).onPause();
    }

    @Override
    public void onResume() {
        if (bubbleController != null)
            ((ViewController)bubbleController).onResume();
    }

    /*
     * Private methods
     */

    private BubbleViewController findBubbleViewController(Activity activity) {
        BubbleViewController bubbleController = null;
        try {
            String viewIdString = "VeltenoBubbleViewController";
            Resources resources = activity.getResources();
            int id = resources.getIdentifier(viewIdString, "id", activity.getApplicationContext().getPackageName());
            bubbleController = (BubbleViewController) activity.findViewById(id);
        } catch (Throwable throwable) {
            OffersLog.w("OffersGUI", "Exception occurred whilst checking for ViewController in layout: " + throwable.getLocalizedMessage());
            throwable.printStackTrace();
        }
        return bubbleController;
    }

    /**
     * Built on the application context rather than the activity.
     */
    private BubbleViewController createBubbleViewController(Activity activity) {
        return new BubbleViewControllerOpenGLImpl(activity.getApplication());
    }

    /**
     * Same name-based lookup as for the controller; a null result makes the controller build its
     * own OpenGL bubble view.
     */
    private BubbleView findBubbleView(Activity activity) {
        BubbleView bubbleView = null;
        try {
            String id = "VeltenoBubbleView";
            Resources resources = activity.getResources();
            int idValue = resources.getIdentifier(id, "id", activity.getApplicationContext().getPackageName());
            bubbleView = (BubbleView)activity.findViewById(idValue);
        } catch (Throwable throwable) {
            OffersLog.e("OffersGUI", "Exception occurred whilst checking for View in layout: " + throwable.getLocalizedMessage());
            throwable.printStackTrace();
        }
        return bubbleView;
    }

    /**
     * Adds the controller as a full-screen content view, so it is drawn over the activity's
     * existing content.
     */
    private void addViewToActivity(Activity activity) {
        OffersLog.d("OffersGUI", "addOfferGUIViewToActivity: " + activity.toString(), true, true);
        activity.getWindow().addContentView((View)bubbleController, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public int maximumNumberOfOffersToDisplay() {
        // Upper bound on bubbles on screen at once; both release paths stop when
        // `numberOfBubblesActive` reaches it.
        return config != null ? config.getNumberOfOffers().intValue() : DEFAULT_MAX_OFFERS;
    }

    public int numberOfOffersToReleaseFromTheCorner() {
        // Clamped to at least 1: a config value of 0 still releases one offer per corner tap.
        return Math.max(config != null ? config.getNumberOfOffersCornerTap().intValue() : DEFAULT_CORNER_RELEASE_COUNT, 1);
    }

    public int numberOfOffersToAutoRelease() {
        // Without a config, zero offers are auto-released and only corner releases happen.
        return config != null ? config.getNumberOfOffersAutoReleased().intValue() : 0;
    }

    public boolean releaseOffersInOrder() {
        // When true, releases wait until the session reports the needed number of offers ready in
        // order.
        return config != null ? config.getEnforceOrder() : false;
    }

    public int numberOfNewOffersToDisplay() {
        return remainingNewOffers();
    }

    public float sizeScaleFactor() {
        return config != null ? config.getBubbleSizeAdjust().floatValue() : 1;
    }

    public float cornerOffsetScaleFactor() {
        return config != null ? config.getCornerPositionAdjust().floatValue() : 1;
    }

    /*
     * Bubble Setup Helpers
     */

    private void loadDefaults() {
        setDefaultBubbleProperties();
        loadBubbleDataFromTheme();
    }

    private void setDefaultBubbleProperties() {
        // Twenty-six built-in bubble settings. `releaseOffer` copies them and adds per-bubble keys
        // before passing them to the controller.
        HashMap<String, Object> properties = new HashMap<>(26);
        properties.put("image", "bubble_bg.png");
        properties.put("reflection", "bubble_fg.png");
        properties.put("popSprayImage", "pop_particle.png");
        properties.put("popSplashImage", "pop_splash.png");
        properties.put("cornerHighlightImage", "bubble_highlight.png");
        properties.put("reflectionsEnabled", true);
        properties.put("size", 128f);
        properties.put("speed", 30f);
        properties.put("rotationRateZ", 4f);
        properties.put("releaseSpeed", 1000f);
        properties.put("releaseAngle", 45f);
        properties.put("iconScale", 0.65f);
        properties.put("cornerPulseIconEnabled", true);
        properties.put("cornerPulseIconTimer", 5f);
        properties.put("cornerPulseIconCount", 2);
        properties.put("floatingPopMethod", 1);
        properties.put("floatingWobbleXAmplitude", 10.25f);
        properties.put("floatingWobbleXFrequency", 2.25f);
        properties.put("floatingWobbleYAmplitude", 8.75f);
        properties.put("floatingWobbleYFrequency", 4.75f);
        properties.put("collisionToNodeAmplitude", 5f);
        properties.put("collisionToNodeFrequency", 50f);
        properties.put("floatingSpeedDampen", 0.9f);
        properties.put("floatingAngleChangeEnabled", true);
        properties.put("floatingAngleChange", 35f);
        properties.put("floatingAngleChangeTime", 1f);

        initialisationData = properties;
    }

    /*
     * File IO Helpers
     */

    private void loadBubbleDataFromTheme() {
        // Tablets read from the large layout folder. On any exception `initialisationData` keeps
        // the defaults set just before.
        try {
            boolean isTablet = DeviceUtils.isRunningOnTabletDevice(context);
            String resolutionFolder = isTablet ? "data/layout-large" : "data/layout";
            initialisationData = loadHashMapFromTheme("bubble.xml", resolutionFolder);
        } catch (Exception e) {
            OffersLog.e("Offers", "Failed to load initialisation data from theme");
            OffersLog.e("Offers", "Error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private HashMap<String, Object> loadHashMapFromTheme(String fileHash, String fileDirectory) {
        Theme theme;
        // A missing active theme throws here and is caught by `loadBubbleDataFromTheme`.
        if ((theme = ThemeManager.getInstance().activeTheme()) == null)
            throw new IllegalStateException("Failed to get active bundle when trying to load offer initialisation data");
        return theme.hashMapWithContentsOfXMLFile(fileHash, context, fileDirectory);
    }

    /**
     * Turns the four local broadcast actions into calls on the GUI. It is registered on the
     * application context, so it outlives a single activity until `unregister` runs.
     */
    private class OfferBroadcastReceiver extends BroadcastReceiver {
        private OfferGuiImpl offerGui;
        private Context context;

        public OfferBroadcastReceiver(OfferGuiImpl offerGui, Context context) {
            this.offerGui = offerGui;
            this.context = context;
            // The same instance is registered once per action; `unregisterReceiver` later removes
            // all four registrations together.
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("shownextoffer"));
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("activateoffer"));
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("closeoffer"));
            LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("showbadgenotification"));
        }

        public void onReceive(Context context, Intent intent) {
            // Null only after `unregister`, so a late delivery is dropped.
            if (offerGui == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("shownextoffer")) {
                offerGui.showNextOffer(intent);
            } else if (action.equals("activateoffer")) {
                offerGui.offerActivated(intent);
            } else if (action.equals("closeoffer")) {
                offerGui.offerClosed(intent);
            } else if (action.equals("showbadgenotification")) {
                offerGui.showBadgeNotification(intent);
            }
        }

        public void unregister() {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            // Dropping the reference makes any broadcast still in flight a no-op instead of
            // reaching a deactivated GUI.
            offerGui = null;
        }

    }

    /*
     * Logic Helpers
     */

    public void offerActivated(Intent intent) {
        // After an activation, the next release check waits 2 seconds; the intent content is not
        // used.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                determineOffersToDisplay();
            }
        }, 2000);
    }

    public void offerClosed(Intent intent) {
        // After a close, the next release check waits 0.5 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                determineOffersToDisplay();
            }
        }, 500);
    }

    public void showNextOffer(Intent intent) {
        // Handles a corner tap. The first count−1 offers go out as spaced auto-release bubbles and
        // the last as the corner offer at the end of that sequence. Example: count 3 with no
        // earlier releases gives releases at 0.5 s and 1.6 s, then the corner offer at 2.7 s. With
        // count 1 the corner offer goes out with no delay.
        OffersLog.d("OffersGUI", "showNextOffer");

        clearBadgeNotification();

        boolean readyByDefault = true;
        int offerCount = numberOfOffersToReleaseFromTheCorner();

        if (releaseOffersInOrder())
            readyByDefault = areOffersReadyInOrder(offerCount);

        if (readyByDefault) {

            // Cleared before releasing so the check in `canReleaseOffer` does not block this
            // corner tap's own release.
            cornerOfferActive = false;

            double delay = 0;
            offerCount--;

            if (offerCount > 0)
                delay = calculateAutoReleaseDelay(offerCount);

            releaseCornerOffer(delay);
        }
    }

    public void showBadgeNotification(Intent intent) {
        String offerId = intent.getStringExtra("offerid");
        updateBadgeNotification(offerId);
    }

    /**
     * Seconds left until the next release may start, measured as the last release's delay plus
     * `offerDelay` after its timestamp, and never negative. Example: last delay 2.0, `offerDelay`
     * 1.1 and 1.5 s elapsed gives 3.1 − 1.5 = 1.6; 4 s elapsed gives 0. With nothing released yet
     * it returns 0.
     */
    private double timeUntilNextRelease(double offerDelay) {
        double time = 0;

        if (releasedOffers.size() > 0) {
            HashMap<String, Object> offerInfo = releasedOffers.get(releasedOffers.size() - 1);
            if (offerInfo != null) {
                Date lastOfferDate = (Date)offerInfo.get("timestamp");
                double lastOfferDelay = (Double)offerInfo.get("delay");
                double timeDifference = (new Date().getTime() - lastOfferDate.getTime()) / 1000.0;

                OffersLog.d("OffersGUI", "Time since last release: " + timeDifference);

                time = lastOfferDelay + offerDelay;

                if (timeDifference > time)
                    time = 0;
                else
                    time = (lastOfferDelay + offerDelay) - timeDifference;
            }
        }

        return time;
    }

    private void determineOffersToDisplay() {
        // First fills the auto-release quota, which is the configured auto count minus all
        // releases so far (for example 3 − 1 = 2). Once the quota is used up, it offers one corner
        // bubble spaced 5 s after the last release. Any throwable is logged, so a failed check
        // never propagates to a timer or broadcast.
        OffersLog.d("OffersGUI", "determineIfAnyOffersShouldBeDisplayed");

        if (bubbleController == null) {
            OffersLog.d("OffersGUI", "No view controller setup when trying to determine if any bubbles should be displayed");
            return;
        }

        try {

            int maxVisibleOffers = maximumNumberOfOffersToDisplay();
            int numberOfVisibleOffers = bubbleController.numberOfBubblesActive();
            double delayUntilOfferReleased;

            if (numberOfVisibleOffers < maxVisibleOffers) {

                int numberOfOffersAlreadyReleased = releasedOffers.size();
                int numberOfOffersToRelease = (numberOfOffersToAutoRelease() - numberOfOffersAlreadyReleased);

                if (numberOfOffersToRelease > 0) {

                    boolean readyByDefault = true;

                    if (releaseOffersInOrder())
                        readyByDefault = areOffersReadyInOrder(numberOfOffersToRelease);

                    if (readyByDefault) {

                        // The returned delay is not needed here, because each release records its
                        // own delay in `releasedOffers`.
                        calculateAutoReleaseDelay(numberOfOffersToRelease);

                        // The check repeats only if this pass released something, which ends the
                        // loop once nothing more can go out. After the quota is reached, the next
                        // pass takes the corner branch.
                        if (releasedOffers.size() > numberOfOffersAlreadyReleased)
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                determineOffersToDisplay();
                            }
                        });
                    }

                } else {

                    boolean readyByDefault = true;

                    if (releaseOffersInOrder())
                        readyByDefault = areOffersReadyInOrder(1);

                    if (readyByDefault) {
                        double delay = 5;
                        delayUntilOfferReleased = timeUntilNextRelease(delay);
                        releaseCornerOffer(delayUntilOfferReleased);
                    }
                }

            } else {
                OffersLog.d("OffersGUI", "Max number of offers to display reached");
            }

        } catch (Throwable e) {
            OffersLog.e("OffersGUI", "Exception occurred when trying to determine the next offers to show - " + e);
            e.printStackTrace();
        }
    }

    /**
     * Spaces auto releases 1.1 s apart. The start is computed once, as the wait after the last
     * release plus 0.5, so entries added inside the loop do not shift it. Example: last release
     * 0.3 s ago with delay 0.5 gives 1.3 + 0.5 = 1.8, then 2.9, and returns 4.0. A refused release
     * still advances the delay, leaving its slot empty.
     */
    private double calculateAutoReleaseDelay(Integer numberOfOffersToRelease) {

        double delay = timeUntilNextRelease(1.1) + 0.5;

        for (int i = 0; i < numberOfOffersToRelease.intValue(); i++) {
            releaseAutoReleaseOffer(delay);
            delay += 1.1;
        }

        return delay;
    }

    private void releaseAutoReleaseOffer(double delay) {
        OffersLog.d("OffersGUI", "Attempting to release auto-release offer with " + delay + " seconds delay");

        if (canReleaseOffer(false))
            releaseNextOffer(false, delay);
        else
            OffersLog.d("OffersGUI", "Unable to release auto-release offer yet");
    }

    private void releaseCornerOffer(double delay) {
        OffersLog.d("OffersGUI", "Attempting to release corner tap offer with " + delay + " seconds delay");

        if (canReleaseOffer(true))
            releaseNextOffer(true, delay);
        else
            OffersLog.d("OffersGUI", "Unable to release corner tap offer yet");
    }

    private boolean canReleaseOffer(boolean canActivateOnTap) {

        boolean canReleaseOffer = true;

        int maxVisibleOffers = maximumNumberOfOffersToDisplay();
        int numberOfVisibleOffers = bubbleController.numberOfBubblesActive();

        if (numberOfVisibleOffers < maxVisibleOffers) {
            if (hasOffersAvailable()) {
                if (canActivateOnTap && cornerOfferActive) {
                    canReleaseOffer = false;
                    OffersLog.d("OffersGUI", "Corner offer already visible when trying to release another corner tap offer");
                }
            } else {
                canReleaseOffer = false;
                OffersLog.d("OffersGUI", "No more offers to display when trying to release");
            }

        } else {
            canReleaseOffer = false;
            OffersLog.d("OffersGUI", "Max number of offers to display reached when trying to release");
        }

        return canReleaseOffer;
    }

    private void releaseNextOffer(Boolean tapToRelease, double delay) {
        // The next offer is chosen excluding every id already released. An entry is recorded only
        // when the session returns an offer.
        OffersLog.d("OffersGUI", "Releasing offer: [" + tapToRelease + "][" + delay + "]");

        Offer offer = nextOfferFromList(releasedOfferIds());
        if (offer != null) {
            releaseOffer(offer, delay, tapToRelease);

            Date timestamp = new Date();
            HashMap<String, Object> offerInfoToStore = new HashMap<>(3);
            offerInfoToStore.put("offer", offer);
            offerInfoToStore.put("timestamp", timestamp);
            offerInfoToStore.put("delay", delay);

            releasedOffers.add(offerInfoToStore);

            if (tapToRelease)
                cornerOfferActive = true;
        } else {
            OffersLog.d("OffersGUI", "Offer data available but no offer ready for release");
        }
    }

    private ArrayList<String> releasedOfferIds() {
        // Ids of all released offers as strings; this is the filter for both `nextOfferFromList`
        // and the in-order readiness check.
        ArrayList<String> ids = new ArrayList<>(releasedOffers.size());

        for (HashMap<String, Object> offerToFilter : releasedOffers) {
            Offer offer = (Offer)offerToFilter.get("offer");
            if(offer != null) {
                ids.add(offer.getId().toString());
            }
        }

        return ids;
    }

    private void releaseOffer(Offer offer, double delay, boolean tapToRelease) {
        // The map is copied per bubble so per-bubble keys never enter the shared defaults.
        // "tapToRelease" is present only for corner releases. Errors are caught here, so
        // `releaseNextOffer` records the offer either way.
        OffersLog.d("OffersGUI", "releaseOffer");

        try {
            HashMap<String, Object> bubbleData = new HashMap<>(initialisationData);

            if (tapToRelease)
                bubbleData.put("tapToRelease", tapToRelease);
            bubbleData.put("introDelayTime", delay);
            bubbleData.put("corner", corner);
            bubbleData.put("sizeScaleFactor", sizeScaleFactor());
            bubbleData.put("cornerOffsetScaleFactor", cornerOffsetScaleFactor());
            bubbleData.put("guiSession", session);
            bubbleData.put("telemetryHandler", telemetryHandler);

            bubbleController.updateBubbleViewForOffer(offer, bubbleData);

        } catch (Throwable e) {
            OffersLog.d("OffersGUI", "Error when trying to release the next offer");
            e.printStackTrace();
        }
    }

    private void clearBadgeNotification() {
        bubbleController.removeBadgeNotification();
    }

    private void updateBadgeNotification(String id) {
        // Badge number = min(free slots + 1, new offers remaining). Example: maximum 3 with 1
        // visible gives 3, and 2 remaining new offers lower it to 2. It is shown only when
        // positive and the given offer has not already been displayed.
        int badgeCount = 0;
        int visibleOfferCount = bubbleController.numberOfBubblesActive();
        int maxOfferCount = maximumNumberOfOffersToDisplay();
        int offersToDisplay = (maxOfferCount - visibleOfferCount) + 1;

        if (numberOfNewOffersToDisplay() < offersToDisplay)
            offersToDisplay = numberOfNewOffersToDisplay();

        badgeCount = offersToDisplay;

        if (badgeCount > 0 && !offerAlreadyDisplayed(id)) {
            HashMap<String, Object> properties = new HashMap<>(2);
            properties.put("identifier", "update");
            properties.put("corner", corner);
            properties.put("text", Integer.toString(badgeCount));
            bubbleController.updateBadgeNotification(properties);
        }
    }

    private Boolean offerAlreadyDisplayed(String id) {
        // The methods below delegate to the GUI session; they require `initialise` to have set it.
        return session.hasOfferBeenDisplayed(id);
    }

    private Integer remainingNewOffers() {
        return session.remainingNewOffersToDisplay();
    }

    private Offer nextOfferFromList(ArrayList<String> filteredIds) {
        return session.nextOfferDataFromListUsingFilter(filteredIds);
    }

    private boolean hasOffersAvailable() {
        return session.offerDataAvailable();
    }

    private boolean areOffersReadyInOrder(int numberOfOffersRequired) {
        // Already released ids are passed so that only offers still to come are counted as ready.
        ArrayList<String> idsToFilter = releasedOfferIds();
        return session.areOffersWithCountReadyInOrder(numberOfOffersRequired, idsToFilter);
    }

}
