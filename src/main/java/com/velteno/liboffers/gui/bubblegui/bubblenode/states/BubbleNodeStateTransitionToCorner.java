/*
 * Moves a bubble node toward a target corner while letting the user drag or tap it. Each
 * activation clears its flags in enter() and broadcasts "showbadgenotification". Tap and pan
 * gestures arrive through gestureRecognized(), pan offsets move the node directly, and
 * touchesEnded() after a pan launches it with a carry-over velocity. update() eases toward
 * targetPos until it arrives or a pan occurs, and reports "corner", "release" or
 * "releasewithvelocity" as the next state; setTargetPos() must be called before the first unpanned
 * update.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * Implementation of a BubbleNodeState.  The Bubble moves towards its target corner position.
 */
public class BubbleNodeStateTransitionToCorner extends BubbleNodeStateImpl implements TouchEvents, GestureEvents
{
    private boolean invertedYAxis = false;
    /**
     * Defaults to false like invertedYAxis; each one flips the sign of pan and touch deltas on its
     * own axis.
     */
    private boolean invertedXAxis;
    /**
     * Set only by touchesEnded() after a pan; update() turns it into the "release" result.
     */
    private boolean touchEnded;
    /**
     * panned is cleared in enter(); once a pan happens, the rest of that activation skips the
     * lerp toward targetPos.
     */
    private boolean panned;
    /**
     * Last pan offset after axis inversion; it is assigned just before panned becomes true, so it
     * is set whenever touchesEnded() reads it.
     */
    private PointF lastPanDelta;
    private String offerId;
    private boolean tapped;
    private PointF targetPos;
    /**
     * Once set, update() keeps returning it every frame until enter() clears it.
     */
    private String transitionResult;

    public BubbleNodeStateTransitionToCorner(SceneNode owner)
    {
        super(owner);
    }

    @Override
    public void enter()
    {
        // clean up data from previous activation
        touchEnded = false;
        tapped = false;
        panned = false;
        transitionResult = null;

        Intent intent = new Intent("showbadgenotification");
        intent.putExtra("ownerhashcode", owner().hashCode());
        // offerId is whatever setOfferId() last stored, or null if it was never called.
        intent.putExtra("offerid", offerId);
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }

    @Override
    public void touchesBegan(MotionEvent event, View view)
    {
        // do nothing
    }

    @Override
    public void touchesMoved(MotionEvent event, View view)
    {
        // do nothing
    }

    @Override
    public void touchesCancelled(MotionEvent event, View view)
    {
        // do nothing
    }

    @Override
    public void touchesEnded(MotionEvent event, View view)
    {
        // Only a drag ends in a launch; a release without a pan leaves the next state to a tap or
        // the corner easing.
        if(panned)
        {
            PointF startTouch = new PointF(event.getX(), event.getY());
            PointF endTouch = new PointF(event.getX(), event.getY());
            float deltax = startTouch.x - endTouch.x;
            float deltay = startTouch.y - endTouch.y;

            // invert the Y axis if needed
            if(invertedYAxis)
            {
                deltay = -deltay;
            }

            // invert the X axis if needed
            if(invertedXAxis)
            {
                deltax = -deltax;
            }

            float totalCarriedOverVx = deltax + lastPanDelta.x;
            float totalCarriedOverVy = deltay + lastPanDelta.y;

            // Halves the summed deltas, e.g. a touch delta of (0,0) and a last pan delta of
            // (10,-4) give (5,-2), which nudges the node once more and becomes its launch
            // direction.
            PointF carryOverVelocity = new PointF(totalCarriedOverVx * 0.5f, totalCarriedOverVy * 0.5f);
            applyOffset(carryOverVelocity);
            launchWithVelocity(carryOverVelocity);

            touchEnded = true;
        }
    }

    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer)
    {
        if(gestureRecognizer instanceof TapGestureRecognizer)
        {
            tapped = true;
        }
        else if(gestureRecognizer instanceof PanGestureRecognizer)
        {
            panned = true;
            PanGestureRecognizer panRecognizer = (PanGestureRecognizer)gestureRecognizer;
            PointF delta = panRecognizer.getDelta();

            // invert the Y axis if needed
            if(invertedYAxis)
            {
                delta.y = -delta.y;
            }

            // invert the X axis if needed
            if(invertedXAxis)
            {
                delta.x = -delta.x;
            }

            // save off the last delta to use for a carryover velocity
            lastPanDelta = delta;

            // Each pan event shifts the node by its delta at once, so the node follows the finger
            // directly.
            applyOffset(delta);
        }
    }

    @Override
    public String update(double globalTime, double nominalTimeStepFactor)
    {
        if(!panned)
        {
            PointF currentPos = owner().position();
            // Moves 10% of the remaining gap per nominal step, e.g. x 100 toward 200 with factor 1
            // gives 110, so the node slows as it nears the target.
            float lerpFactor = 0.1f * ((float)nominalTimeStepFactor);
            float px = currentPos.x + ((targetPos.x - currentPos.x) * lerpFactor);
            float py = currentPos.y + ((targetPos.y - currentPos.y) * lerpFactor);

            // done moving to new position
            if(Math.abs(px - currentPos.x) < 0.005f && Math.abs(py - currentPos.y) < 0.005f)
            {
                // When both axes would move less than 0.005, the node snaps exactly onto targetPos
                // and the approach ends.
                owner().setPosition(targetPos);
                transitionResult = "corner";
            }
            else
            {
                owner().setPosition(new PointF(px, py));
            }
        }

        // if the touch actually ended, then switch to the releasing state
        if(touchEnded)
        {
            // touchEnded is checked first, so a drag release wins over a tap; "shownextoffer" is
            // broadcast again on each update until enter() clears the flags.
            Intent showNextOffer = new Intent("shownextoffer");
            LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(showNextOffer);
            transitionResult = "release";
        }
        else if(tapped)
        {
            Intent showNextOffer = new Intent("shownextoffer");
            LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(showNextOffer);
            transitionResult = "releasewithvelocity";
        }

        return transitionResult;
    }

    private void applyOffset(PointF offset)
    {
        float px = owner().position().x + offset.x;
        float py = owner().position().y + offset.y;

        owner().setPosition(new PointF(px, py));
    }

    private void launchWithVelocity(PointF velocity)
    {
        owner().setDirection(velocity);
        float tempSpeed = 0;
        // Speed is the vector length times 30, capped at 1000: (3,4) gives 5 × 30 = 150, while
        // (40,30) gives 1500 and is clamped.
        tempSpeed = FloatMath.sqrt(velocity.x * velocity.x + velocity.y * velocity.y);
        float FP_MULTIPLIER = 30.0f;
        tempSpeed = tempSpeed * FP_MULTIPLIER;
        tempSpeed = Math.min(tempSpeed, 1000);
        owner().setSpeed(tempSpeed);
    }

    public void setOfferId(String offerId)
    {
        this.offerId = offerId;
    }

    public void setTargetPos(PointF targetPos)
    {
        this.targetPos = targetPos;
    }

    public void setInvertedYAxis(boolean invertedYAxis)
    {
        this.invertedYAxis = invertedYAxis;
    }

    public void setInvertedXAxis(boolean invertedXAxis)
    {
        this.invertedXAxis = invertedXAxis;
    }
}
