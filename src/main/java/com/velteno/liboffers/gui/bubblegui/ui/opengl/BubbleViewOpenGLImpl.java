/*
 * Routes touches on the bubble surface to scene nodes. On ACTION_DOWN, onInterceptTouchEvent
 * hit-tests the Scenegraph and stores the node found in touchedNode. It then intercepts further
 * events for as long as that node is held. onTouchEvent sends each event to the GestureDetector,
 * which turns scrolls and single taps into pan and tap recognizers for GestureEvents nodes. It
 * also forwards raw down, move, up and cancel to TouchEvents nodes. A touch that misses every node
 * while the background is enabled and active broadcasts "dismissoffers".
 */
package com.velteno.liboffers.gui.bubblegui.ui.opengl;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velteno.liboffers.gui.bubblegui.ui.BubbleView;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.renderer.opengl.OpenGLView;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.OffersLog;

public class BubbleViewOpenGLImpl extends OpenGLView implements GestureDetector.OnGestureListener, BubbleView {

    private GestureDetector gestureDetector;
    /**
     * Set by shouldProcessEvent and cleared on ACTION_UP or ACTION_CANCEL; while it is non-null,
     * every further event is intercepted.
     */
    private SceneNode touchedNode;

    public BubbleViewOpenGLImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleViewOpenGLImpl(Context context) {
        super(context);
    }

    @Override
    protected void initialise() {
        super.initialise();
        // Created here, so initialise() must run before onTouchEvent uses the detector.
        this.gestureDetector = new GestureDetector(getContext(), this);
    }

    //region Touch Events

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        boolean returnVal = false;

        final int action = event.getAction();
        // getAction() is compared whole, so pointer down events with index bits take the else
        // branch and are intercepted only while a node is held.
        if (action == MotionEvent.ACTION_DOWN) {
            returnVal = shouldProcessEvent(event);
        } else {
            // if currently touching then intercept to send further events
            if (touchedNode != null) {
                returnVal = true;
            }
        }

        OffersLog.d("BubbleView", "onInterceptTouchEvent: " + returnVal, false);
        return returnVal;
    }

    private boolean shouldProcessEvent(MotionEvent motionEvent) {
        OffersLog.d("BubbleView", "shouldProcessEvent: " + motionEvent, false);

        boolean returnVal = false;
        PointF point = new PointF(motionEvent.getX(), motionEvent.getY());
        SceneNode collidedNode = Scenegraph.getInstance().pointCollision(point);
        if (collidedNode != null) {
            returnVal = true;
            // A held node is replaced only when a different node is hit and the held node's
            // hitTest also contains the point.
            if (touchedNode == null) {
                touchedNode = collidedNode;
            } else if (touchedNode != collidedNode && touchedNode.hitTest(point)) {
                touchedNode = collidedNode;
            }
        } else if (backgroundLayerEnabled && backgroundLayerActive) {
            returnVal = true;
            Intent intent = new Intent("dismissoffers");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        return returnVal;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        OffersLog.d("BubbleView", "onTouchEvent: " + motionEvent, false);
        // swallow the event if we're in the background but there's no bubble being touched
        boolean returnVal = true;

        // fire the event to gesture detector anyway
        this.gestureDetector.onTouchEvent(motionEvent);

        if (touchedNode == null) {
            if (backgroundLayerEnabled && backgroundLayerActive) {
                OffersLog.d("BubbleView", "onTouchEvent - no nodes being interacted with but background active", false);
            } else {
                OffersLog.d("BubbleView", "no nodes being interacted with and background inactive");
                returnVal = false;
            }
        } else {
            final int action = motionEvent.getAction();
            OffersLog.d("BubbleView", "processing action: " + action, false);
            // Actions outside these four, such as pointer up or down, are consumed but not
            // forwarded.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    this.handleTouchesBegan(motionEvent);
                    break;
                case MotionEvent.ACTION_UP:
                    this.handleTouchesEnded(motionEvent);
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.handleTouchesMoved(motionEvent);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.handleTouchesCancelled(motionEvent);
                    break;
            }
        }
        return returnVal;
    }

    private void handleTouchesBegan(MotionEvent event) {
        OffersLog.d("BubbleView", "touchesBegan: " + event.toString(), false);
        if (touchedNode != null && touchedNode instanceof TouchEvents) {
            ((TouchEvents)touchedNode).touchesBegan(event, this);
        }
    }

    private void handleTouchesMoved(MotionEvent event) {
        OffersLog.d("BubbleView", "touchesMoved: " + event.toString(), false);
        if (touchedNode != null && touchedNode instanceof TouchEvents) {
            ((TouchEvents)touchedNode).touchesMoved(event, this);
        }
    }

    private void handleTouchesCancelled(MotionEvent event) {
        OffersLog.d("BubbleView", "touchesCancelled: " + event.toString(), false);
        if (touchedNode != null)
        {
            if (touchedNode instanceof TouchEvents) {
                ((TouchEvents)touchedNode).touchesCancelled(event, this);
            }
            // Cleared so the next ACTION_DOWN hit-tests from scratch.
            touchedNode = null;
        }
    }

    private void handleTouchesEnded(MotionEvent event) {
        OffersLog.d("BubbleView", "touchesEnded: " + event.toString(), false);
        if (touchedNode != null)
        {
            if (touchedNode instanceof TouchEvents) {
                ((TouchEvents)touchedNode).touchesEnded(event, this);
            }
            touchedNode = null;
        }
    }

    //endregion

    //region Gesture Detector Delegate

    @Override
    public boolean onDown(MotionEvent event) {
        OffersLog.d("BubbleView", "onDown: " + event.toString(), false);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        OffersLog.d("BubbleView", "onFling: " + event1.toString() + event2.toString(), false);

        if (touchedNode != null && touchedNode instanceof GestureEvents) {
            // fling gestures are not forwarded to the node
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        OffersLog.d("BubbleView", "onLongPress: " + event.toString(), false);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        OffersLog.d("BubbleView", "onScroll: " + e1.toString() + e2.toString(), false);

        // distanceX and distanceY are the movement since the previous onScroll call, not since e1.
        if (touchedNode != null && touchedNode instanceof GestureEvents) {
            ((GestureEvents)touchedNode).gestureRecognized(new PanGestureRecognizer(e1, e2, distanceX, distanceY));
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
        OffersLog.d("BubbleView", "onShowPress: " + event.toString(), false);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        OffersLog.d("BubbleView", "onSingleTapUp: " + event.toString(), false);
        // A single tap is sent to the held node as a TapGestureRecognizer built from the up event.
        if (touchedNode != null && touchedNode instanceof GestureEvents) {
            ((GestureEvents)touchedNode).gestureRecognized(new TapGestureRecognizer(event));
        }

        return true;
    }

    //endregion
}
