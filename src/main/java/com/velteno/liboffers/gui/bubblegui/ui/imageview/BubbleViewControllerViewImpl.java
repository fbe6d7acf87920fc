/*
 * Hosts the bubble offer UI as an Android view. It asks the Scenegraph singleton to create bubble
 * and badge nodes, and counts released offers through its broadcast receiver to fade a dimming
 * background in and out. A down event picks a node by point collision; later events reach it both
 * as raw touch callbacks and, through a GestureDetector, as tap or pan recognizers, until up or
 * cancel clears the selection. setTelemetryHandler() and setViewControllerDelegate() must be
 * called before use, since offer display and cleanup call into them.
 */
package com.velteno.liboffers.gui.bubblegui.ui.imageview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.badgenode.imageview.BadgeNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.bubblenode.imageview.BubbleNodeImageViewImpl;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewController;
import com.velteno.liboffers.gui.bubblegui.ui.BubbleViewControllerBroadcastReceiver;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.ViewControllerDelegate;
import com.velteno.liboffers.gui.renderer.imageview.ImageViewControllerImpl;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.imageview.EmitterNodeImageViewImpl;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

public class BubbleViewControllerViewImpl extends ImageViewControllerImpl implements BubbleViewController, GestureDetector.OnGestureListener
{
    private GestureDetector gestureDetector;
    /**
     * Index given to the next created bubble and reported to telemetry; it starts at 0 and rises
     * by one per offer shown.
     */
    private int bubbleIndex;
    /**
     * Despite the names, currentBackgroundColor is the goal colour set by offer events, and
     * targetBackgroundColor is the colour actually painted, eased toward the goal each frame.
     */
    private int currentBackgroundColor;
    private int targetBackgroundColor;
    private boolean useBackgroundLayer = true;
    /**
     * Raised per released offer and lowered per closed or activated one; the layer turns on when
     * the count first goes positive and off when it returns to 0.
     */
    private int activeOfferCount;
    private boolean backgroundLayerActive;
    private BubbleViewControllerBroadcastReceiver broadcastReceiver;
    /**
     * Node chosen on the last down event; it is cleared on up or cancel, and while it is set later
     * events are intercepted and dispatched to it.
     */
    private SceneNode touchedNode;
    private ViewControllerDelegate delegate;
    /**
     * updateBubbleViewForOffer() calls this without a null check, so it must be set first.
     */
    OfferGuiTelemetryHandler telemetryHandler;
    private boolean colorAnimating;

    public BubbleViewControllerViewImpl(Context context)
    {
        super(context);
        initialise();
    }

    public void initialise()
    {
        currentBackgroundColor = ((int) 0L);
        targetBackgroundColor = ((int) 0L);
        // Starts fully transparent, so nothing dims the host until an offer is released.
        applyBackgroundColor();
        colorAnimating = false;

        useBackgroundLayer = true;
        gestureDetector = new GestureDetector(getContext(), this);
        bubbleIndex = 0;

        // Creating the receiver registers it at once, so offer broadcasts reach this controller
        // from construction on.
        broadcastReceiver = new BubbleViewControllerBroadcastReceiver(this, getContext());

        this.delegate = delegate;
    }

    @Override
    public void addBubbleViewFromClass(Class<?> theClass)
    {

    }

    @Override
    public void onBubbleViewAdded(BubbleView bubbleViewToAdd)
    {

    }

    @Override
    public void offerReleased(Intent intent)
    {
        ++activeOfferCount;
        // Only the first release while the layer is off turns it on; further releases just raise
        // the count.
        if(activeOfferCount > 0 && !backgroundLayerActive)
        {
            if(useBackgroundLayer)
            {
                // Sets the goal to black at alpha 128 of 255, about half opacity; update() fades
                // the painted colour toward it rather than switching at once.
                currentBackgroundColor = Color.argb(128, 0, 0, 0);
            }

            backgroundLayerActive = true;
            // The state change is broadcast even when useBackgroundLayer is false, so listeners
            // learn of it whether or not this view draws the dim.
            Intent bgColorIntent = new Intent("offerBackgroundLayerActive");
            bgColorIntent.putExtra("active", backgroundLayerActive);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(bgColorIntent);
        }
    }

    @Override
    public void offerRemoved(Intent intent)
    {
        --activeOfferCount;
        // The count must land exactly on 0, so the layer stays while any released offer is still
        // open.
        if(activeOfferCount == 0 && backgroundLayerActive)
        {
            if(useBackgroundLayer)
            {
                currentBackgroundColor = ((int) 0L);
            }

            backgroundLayerActive = false;
            Intent bgColorIntent = new Intent("offerBackgroundLayerActive");
            bgColorIntent.putExtra("active", backgroundLayerActive);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(bgColorIntent);
        }
    }

    @Override
    protected void update(double globalTime, double nominalTimeStepFactor)
    {
        if(useBackgroundLayer)
        {
            // Runs every frame but repaints only while the painted colour still differs from the
            // goal.
            colorAnimating = animateBackgroundColor(globalTime, nominalTimeStepFactor);
            if(colorAnimating)
            {
                applyBackgroundColor();
            }
        }
    }

    private boolean animateBackgroundColor(double globalTime, double nominalTimeStepFactor)
    {
        // Channels are scaled to 0..1 so that one threshold of 0.001 serves all four.
        float currentAlpha = Color.alpha(currentBackgroundColor) / 255f;
        float currentRed = Color.red(currentBackgroundColor) / 255f;
        float currentGreen = Color.green(currentBackgroundColor) / 255f;
        float currentBlue = Color.blue(currentBackgroundColor) / 255f;

        float targetAlpha = Color.alpha(targetBackgroundColor) / 255f;
        float targetRed = Color.red(targetBackgroundColor) / 255f;
        float targetGreen = Color.green(targetBackgroundColor) / 255f;
        float targetBlue = Color.blue(targetBackgroundColor) / 255f;

        boolean isAnimating = false;

        float currentdiffred = currentRed - targetRed;
        float currentdiffgreen = currentGreen - targetGreen;
        float currentdiffblue = currentBlue - targetBlue;
        float currentdiffalpha = currentAlpha - targetAlpha;

        // Any channel more than 0.001 from its goal keeps the fade going.
        if(Math.abs(currentdiffalpha) > 0.001f || Math.abs(currentdiffred) > 0.001f || Math.abs(currentdiffgreen) > 0.001f || Math.abs(currentdiffblue) > 0.001f)
        {
            float nominalLerpTime = 0.2f;
            float actualLerpTime = nominalLerpTime * ((float) nominalTimeStepFactor);
            // Each channel moves 20% of the gap per nominal step from the painted value toward the
            // goal: painted alpha 0 and goal 128 give (0.502 × 0.2 + 0) × 255 = 25.6, truncated to
            // 25, then 45 on the next frame.
            int newTargetRed = (((int) ((currentdiffred * actualLerpTime + targetRed) * 255f)));
            int newTargetGreen = (((int) ((currentdiffgreen * actualLerpTime + targetGreen) * 255f)));
            int newTargetBlue = (((int) ((currentdiffblue * actualLerpTime + targetBlue) * 255f)));
            int newTargetAlpha = (((int) ((currentdiffalpha * actualLerpTime + targetAlpha) * 255f)));
            int newTargetColor = (((int) Color.argb(newTargetAlpha, newTargetRed, newTargetGreen, newTargetBlue)));
            // A step too small to change any channel snaps the shown colour to the goal.
            targetBackgroundColor = (newTargetColor == targetBackgroundColor) ? currentBackgroundColor : newTargetColor;
            // Near the end, painted 127 and goal 128 give 127.2, truncated back to 127, so the
            // snap sets 128; this frame still returns true, so the snapped colour gets painted.
            isAnimating = true;
        }

        return isAnimating;
    }

    private void applyBackgroundColor()
    {
        // Only the eased colour is ever painted; the goal colour takes effect only through the
        // fade.
        setBackgroundColor(targetBackgroundColor);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding clears both colours and paints transparent at once, so the next show starts
        // undimmed with no fade.
        if(visibility == View.GONE)
        {
            currentBackgroundColor = ((int) 0L);
            targetBackgroundColor = ((int) 0L);
            applyBackgroundColor();
        }
    }

    @Override
    public int numberOfBubblesActive()
    {
        // Counts bubbles already in the scene plus those still queued for creation or addition, so
        // callers see offers that are requested but not yet drawn.
        int alreadyCreated = Scenegraph.getInstance().numberOfNodesInSceneOfType(BubbleNodeImageViewImpl.class);
        int toBeCreated = Scenegraph.getInstance().numberOfNodesToBeCreatedOfType(BubbleNodeImageViewImpl.class);
        int toBeAdded = Scenegraph.getInstance().numberOfNodesToBeAddedToSceneOfType(BubbleNodeImageViewImpl.class);

        return alreadyCreated + toBeCreated + toBeAdded;
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties)
    {
        // The value must be a Boolean or absent; absent or null leaves the current setting
        // unchanged.
        Boolean shouldShowBackgroundLayer = ((Boolean)properties.get("backgroundLayerEnabled"));
        if(shouldShowBackgroundLayer != null && shouldShowBackgroundLayer != useBackgroundLayer)
        {
            useBackgroundLayer = shouldShowBackgroundLayer;
        }
    }

    @Override
    public void updateBubbleViewForOffer(Offer offerToShow, HashMap<String, Object> extraInfo)
    {
        // Writes its keys into the caller's map, so extraInfo must be non-null and writable, and
        // it keeps these entries afterwards.
        extraInfo.put("offerData", offerToShow);
        extraInfo.put("parentview", this);
        extraInfo.put("index", bubbleIndex);
        extraInfo.put("emitterClassName", EmitterNodeImageViewImpl.class.getName());
        String className = BubbleNodeImageViewImpl.class.getName();
        Scenegraph.getInstance().createNode(className, false, extraInfo, getContext());

        // The index is reported before it is increased, so the first offer shown is reported with
        // index 0.
        telemetryHandler.offerWasDisplayedWithIndex(offerToShow, bubbleIndex);
        bubbleIndex++;
    }

    @Override
    public void cleanup()
    {
        super.cleanup();
        // The scenegraph singleton is released here, so its nodes are gone before the delegate is
        // told.
        Scenegraph.releaseInstance();

        removeAllViews();

        // The delegate callback is posted to the view's message queue, so it runs after cleanup()
        // returns and needs a delegate set through setViewControllerDelegate().
        post(new Runnable()
        {
            @Override
            public void run()
            {
                delegate.onViewControllerCleanupComplete();
            }
        });
    }

    @Override
    public void setBackgroundLayerEnabled(boolean backgroundLayerEnabled)
    {

    }

    @Override
    public boolean backgroundLayerEnabled()
    {
        return false;
    }

    @Override
    public void updateBadgeNotification(HashMap<String, Object> extraInfo)
    {
        extraInfo.put("parentview", this);
        String className = BadgeNodeImageViewImpl.class.getName();
        Scenegraph.getInstance().createNode(className, false, extraInfo, getContext());
    }

    @Override
    public void removeBadgeNotification()
    {
        // Sends the "shutdown" message only when at least one badge node is in the scene.
        if(Scenegraph.getInstance().numberOfNodesInSceneOfType(BadgeNodeImageViewImpl.class) != 0)
        {
            HashMap<String, Object> action = new HashMap<>(1);
            action.put("identifier", "shutdown");
            Scenegraph.getInstance().sendMessageToNodesOfType(BadgeNodeImageViewImpl.class, action);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent)
    {
        boolean interceptsEvent = false;

        // Only a down event can start a selection; a move or up with nothing selected passes
        // through to other views.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            interceptsEvent = selectBubbleAt(motionEvent);
        }
        else if(this.touchedNode != null)
        {
            // we already have a bubble selected, lets just keep carrying on with that
            interceptsEvent = true;
        }

        return interceptsEvent;
    }

    private boolean selectBubbleAt(MotionEvent motionEvent)
    {
        // Starts true because a touch on a bubble, or on the dimmed background, is consumed here.
        boolean interceptsEvent = true;

        PointF touchPoint = new PointF(motionEvent.getX(), motionEvent.getY());
        SceneNode touchedNode = Scenegraph.getInstance().pointCollision(touchPoint);

        if (touchedNode != null)
        {
            if(this.touchedNode == null)
            {
                this.touchedNode = touchedNode;
            }
            else if(this.touchedNode != touchedNode && this.touchedNode.hitTest(touchPoint))
            {
                // A new hit replaces the held node only when the held node also contains the
                // point; otherwise the earlier node stays selected.
                this.touchedNode = touchedNode;
            }

        }
        else
        {
            // A touch on empty space while the dim layer is shown broadcasts "dismissoffers" and
            // is still intercepted, so it does not reach the views beneath.
            if(useBackgroundLayer && backgroundLayerActive)
            {
                Intent intent = new Intent("dismissoffers");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
            else
            {
                interceptsEvent = false;
            }
        }

        return interceptsEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // The detector sees each event first, so on an up event onSingleTapUp() still finds
        // touchedNode before dispatchTouchEnded() clears it.
        gestureDetector.onTouchEvent(motionEvent);

        boolean isEventHandled = false;

        if(touchedNode != null)
        {
            switch(motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    dispatchTouchBegan(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    dispatchTouchMoved(motionEvent);
                    break;
                case MotionEvent.ACTION_UP:
                    dispatchTouchEnded(motionEvent);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dispatchTouchCancelled(motionEvent);
                    break;
                default:
                    break;
            }
            // Events count as handled only while a node is selected; with none, the touch falls
            // back to normal view handling.
            isEventHandled = true;
        }

        return isEventHandled;
    }

    private void dispatchTouchBegan(MotionEvent event)
    {
        OffersLog.d("OffersBubbleViewController", "touchesBegan: " + event.toString());
        // touchedNode can be any hit node, but raw touch callbacks reach only nodes implementing
        // TouchEvents.
        if(touchedNode != null && touchedNode instanceof TouchEvents)
        {
            ((TouchEvents)touchedNode).touchesBegan(event, this);
        }
    }

    private void dispatchTouchMoved(MotionEvent event)
    {
        OffersLog.d("OffersBubbleViewController", "touchesMoved: " + event.toString());
        if(touchedNode != null && touchedNode instanceof TouchEvents)
        {
            ((TouchEvents)touchedNode).touchesMoved(event, this);
        }
    }

    private void dispatchTouchCancelled(MotionEvent event)
    {
        OffersLog.d("OffersBubbleViewController", "touchesCancelled: " + event.toString());
        if(touchedNode != null)
        {
            if(touchedNode instanceof TouchEvents)
            {
                ((TouchEvents)touchedNode).touchesCancelled(event, this);
            }
            // Clearing the selection stops interception until the next down event picks a node
            // again.
            touchedNode = null;
        }
    }

    private void dispatchTouchEnded(MotionEvent event)
    {
        OffersLog.d("OffersBubbleViewController", "touchesEnded: " + event.toString());
        if (touchedNode != null)
        {
            if(touchedNode instanceof TouchEvents)
            {
                ((TouchEvents)touchedNode).touchesEnded(event, this);
            }
            touchedNode = null;
        }
    }

    @Override
    public boolean onDown(MotionEvent event)
    {
        OffersLog.d("OffersBubbleViewController", "onDown: " + event.toString());

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        OffersLog.d("OffersBubbleViewController", "onFling: " + e1.toString()+e2.toString());
        if(touchedNode != null && touchedNode instanceof GestureEvents)
        {
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
        OffersLog.d("OffersBubbleViewController", "onLongPress: " + e.toString());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        OffersLog.d("OffersBubbleViewController", "onScroll: " + e1.toString()+e2.toString());
        // Each scroll callback builds a fresh PanGestureRecognizer from the start event, the
        // current event and the distance scrolled since the previous callback.
        if(touchedNode != null && touchedNode instanceof GestureEvents)
        {
            ((GestureEvents)touchedNode).gestureRecognized(new PanGestureRecognizer(e1, e2, distanceX, distanceY));
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
        OffersLog.d("OffersBubbleViewController", "onShowPress: " + e.toString());
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        OffersLog.d("OffersBubbleViewController", "onSingleTapUp: " + event.toString());
        // Taps reach only nodes that implement GestureEvents; other selected nodes get no tap.
        if(touchedNode != null && touchedNode instanceof GestureEvents)
        {
            ((GestureEvents)touchedNode).gestureRecognized(new TapGestureRecognizer(event));
        }

        return true;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // only lay out through the superclass below API level 11 (HONEYCOMB)
        if(!DeviceUtils.isRunningOnDeviceWithMinimumAPILevel(11))
        {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void setViewControllerDelegate(ViewControllerDelegate vcDelegate)
    {
        this.delegate = vcDelegate;
    }

    @Override
    public void setTelemetryHandler(OfferGuiTelemetryHandler telemetryHandler)
    {
        this.telemetryHandler = telemetryHandler;
    }
}
