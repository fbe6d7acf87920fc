/*
 * Drives a bubble while it sits in a screen corner: each frame it eases the bubble's scale toward
 * a wobbling target around its base scale and, on a timer, pulses its icon a set number of times.
 * parseProperties must run before enter, because enter builds a particle emitter node from the
 * property map and corner offset that parseProperties prepares. Pan gestures move the bubble
 * directly and a touch end turns the last pan delta into a velocity. Taps and touch ends set a
 * status string that update returns to the state machine. The emitter node arrives through
 * OnNodeAdded and is stopped in exit, which also broadcasts "shownextoffer".
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenegraph.ScenegraphDelegate;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

/**
 * Implements ScenegraphDelegate so the scenegraph can hand back the emitter node created in
 * createEmitter.
 */
public class BubbleNodeStateCorner extends BubbleNodeStateImpl implements TouchEvents, GestureEvents, ScenegraphDelegate {
    private boolean                 invertedYAxis = false;
    private boolean                 dragging = false;
    private PointF                  panDelta;
    private boolean                 pulseEnabled = true;
    private float                   pulseInterval = 5.0f;
    /**
     * Seconds left before the next pulse sequence, counted down by timeDelta in update and reset
     * to pulseInterval when a sequence ends.
     */
    private float                   pulseTimer;
    /**
     * Number of half-sine bumps in one pulse sequence; see pulseIcon.
     */
    private int                     pulseCount = 2;
    /**
     * Emitter offset from the bubble centre, set by applyCorner from the corner angle.
     */
    private float                   cornerOffsetX = 0, cornerOffsetY = 0;
    private float                   elapsed;
    /**
     * Fraction of the gap to the target scale closed each frame; update grows it after each frame.
     */
    private float                   scaleLerp;
    /**
     * Divides the wobble amplitude in update; 1.0 leaves it unchanged.
     */
    private float                   wobbleDamping = 1.0f;
    private PointF                  baseScale;
    private String                  status;
    /**
     * Nominal timesteps elapsed in the current pulse sequence, driving the sine in pulseIcon.
     */
    private float                   iconPulseTime;
    /**
     * True until the first frame of a pulse sequence calls onPulseStart, then set again when the
     * sequence ends.
     */
    private boolean                 pulsePending;

    private HashMap<String, Object> emitterProperties;
    private String                  emitterClassName;
    private SceneNode               emitterNode;
    private boolean                 invertedXAxis;

    public BubbleNodeStateCorner(SceneNode owner) {
        super(owner);
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        // Values must be boxed Boolean, Float and Integer or the casts throw; a missing key keeps
        // the field default.
        if (properties.containsKey("cornerPulseIconEnabled")) {
            pulseEnabled = (Boolean)properties.get("cornerPulseIconEnabled");
        }

        if (properties.containsKey("cornerPulseIconTimer")) {
            pulseInterval = (Float)properties.get("cornerPulseIconTimer");
        }

        if (properties.containsKey("cornerPulseIconCount")) {
            pulseCount = (Integer)properties.get("cornerPulseIconCount");
        }

        // load/create particle emitter
        this.emitterClassName = (String) properties.get("emitterClassName");
        // The emitter class is required; a null or empty name throws.
        if (this.emitterClassName == null || this.emitterClassName.length() == 0) {
            // no class name... this cant be good
            throw new IllegalStateException("Unable to obtain emitter class");
        }

        // emitterProperties holds emitter-level settings, and the nested "objectProperties" map
        // describes each emitted highlight object.
        emitterProperties = new HashMap<>(2);
        HashMap<String, Object> object = new HashMap<>(2);
        String imagePath = (String) properties.get("cornerHighlightImage");
        if (imagePath != null) {
            object.put("image", imagePath);
        }
        object.put("identifier", "cornerHighlight");
        object.put("duration", 1.0f);
        // The base size of 20 is multiplied by the content scale factor, so a factor of 2 gives
        // 40.
        float scaleFactor = DeviceUtils.contentScaleFactor(owner().getContext());
        object.put("scaleX", 20.0f * scaleFactor);
        object.put("scaleY", 20.0f * scaleFactor);
        object.put("targetAlphaMult", 0.0f);
        object.put("scaleFactor", 1.01f);
        object.put("rotateZ", (float)Math.toRadians(90.0));
        HashMap<String, String> audioProperties = new HashMap<>(2);
        audioProperties.put("name", "bubble_highlight");
        audioProperties.put("extension", "wav");
        object.put("audio", audioProperties);
        if (properties.containsKey("parentview")) {
            object.put("parentview", (ViewGroup) properties.get("parentview"));
        }
        emitterProperties.put("objectProperties", object);

        // get corner
        OfferSession.OffersCorner corner = OfferSession.OffersCorner.OFFERS_CORNER_BOTTOM_RIGHT;
        if (properties.containsKey("corner")) {
            corner = (OfferSession.OffersCorner)properties.get("corner");
        }
        applyCorner(corner);

        // finish setting emitter properties
        emitterProperties.put("duration", Float.MAX_VALUE);
        // At 0.2 objects per second, with one active at a time, a highlight appears about every 5
        // seconds.
        emitterProperties.put("numberOfObjectsToEmitPerSecond", 0.2f);
        emitterProperties.put("maximumNumberOfObjectsActive", 1);
        emitterProperties.put("maximumNumberOfObjectsToEmit", 1000);
        emitterProperties.put("diameter", owner().radius() * 2.0f);
        emitterProperties.put("type", EmitterNode.EmitterType.ET_POINT);
    }

    /**
     * Places the emitter 80% of the radius from the centre at the corner's angle, with sin giving
     * x and cos giving y; unlisted corners fall through to the bottom-right angle. For 335 degrees
     * and radius 50, x = -0.423 * 40 ≈ -16.9 and y = 0.906 * 40 ≈ 36.3.
     */
    private void applyCorner(OfferSession.OffersCorner corner) {
        float angle = 0;
        switch (corner) {
            default:
            case OFFERS_CORNER_BOTTOM_RIGHT:
                angle = 335;
                break;
            case OFFERS_CORNER_BOTTOM_LEFT:
                angle = 25;
                break;
            case OFFERS_CORNER_TOP_LEFT:
                angle = 115;
                break;
            case OFFERS_CORNER_TOP_RIGHT:
                angle = 205;
                break;
        }
        angle = (float)Math.toRadians(angle);
        cornerOffsetX = FloatMath.sin(angle) * owner().radius() * 0.8f;
        cornerOffsetY = FloatMath.cos(angle) * owner().radius() * 0.8f;
    }

    @Override
    public void touchesBegan(MotionEvent event, View view)
    {

    }

    @Override
    public void touchesMoved(MotionEvent event, View view)
    {

    }

    @Override
    public void touchesCancelled(MotionEvent event, View view)
    {

    }

    @Override
    public void touchesEnded(MotionEvent event, View view)
    {
        // dragging is set only when a pan gesture is recognized, so a touch end without a pan
        // reports "releasewithvelocity".
        if (dragging) {
            PointF cursor = new PointF(event.getX(), event.getY());
            PointF position = new PointF(event.getX(), event.getY());
            float x = cursor.x - position.x;
            float y = cursor.y - position.y;

            if (invertedYAxis) {
                y = -y;
            }
            if (invertedXAxis) {
                x = -x;
            }

            // Adding the last pan delta lets the release carry on in the pan's direction.
            x += panDelta.x;
            y += panDelta.y;

            // Halving the delta and scaling it in applyVelocity turns a delta of (6, 8) into
            // velocity (3, 4), magnitude 5 and speed 150.
            PointF velocity = new PointF(x * 0.5f, y * 0.5f);
            shiftPosition(velocity);
            applyVelocity(velocity);

            status = "release";
        } else {
            status = "releasewithvelocity";
        }
    }

    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer)
    {
        if (gestureRecognizer instanceof TapGestureRecognizer) {
            status = "releasewithvelocity";
        } else if (gestureRecognizer instanceof PanGestureRecognizer) {
            dragging = true;
            PanGestureRecognizer panGesture = (PanGestureRecognizer) gestureRecognizer;
            // The delta is sign-flipped on inverted axes, kept in panDelta for touchesEnded and
            // applied to the position at once.
            PointF velocity = panGesture.getDelta();
            if (invertedYAxis) {
                velocity.y = -velocity.y;
            }
            if (invertedXAxis) {
                velocity.x = -velocity.x;
            }
            panDelta = velocity;
            shiftPosition(velocity);
        }
    }

    /**
     * Called when entering this bubble state
     */
    @Override
    public void enter() {
        // Resets per-visit state; baseScale becomes the centre of the wobble, and pulseTimer
        // starts full so the first pulse waits a whole interval.
        status = null;
        dragging = false;
        panDelta = null;
        baseScale = owner().scale();
        elapsed = 0.0f;
        scaleLerp = 0.1f;
        pulseTimer = pulseInterval;
        createEmitter();
        pulsePending = true;
    }

    /**
     * The y offset is subtracted on an inverted y axis so the emitter stays at the same visual
     * corner. The same map is reused, and position, rotation and scale are overwritten on each
     * call.
     */
    void createEmitter() {
        // calculate emitter position
        PointF offset = new PointF(0, 0);
        offset.x = owner().position().x + cornerOffsetX;
        if (invertedYAxis) {
            offset.y = owner().position().y - cornerOffsetY;
        } else {
            offset.y = owner().position().y + cornerOffsetY;
        }
        emitterProperties.put("position", offset);

        // rotation and scale
        emitterProperties.put("rotation", owner().rotation());
        emitterProperties.put("scale", owner().scale());

        // create the node
        Scenegraph.getInstance().createNode(emitterClassName, true, emitterProperties, owner().getContext(), this);
    }

    @Override
    public String update(double timeDelta, double nominalTimestepFactor) {
        // Wobble amplitudes are 5 for x and 3 for y; elapsed is read before it advances by the
        // nominal step.
        float x = FloatMath.sin(elapsed * 0.025f) * 5.0f;
        float y = FloatMath.cos(elapsed * 0.1f) * 3.0f;

        elapsed += nominalTimestepFactor;

        PointF newScale = new PointF(baseScale.x + (x / wobbleDamping), baseScale.y + (y / wobbleDamping));
        PointF scale = owner().scale();
        // Linear interpolation toward the target: scale 1.0 toward 1.2 with scaleLerp 0.1 gives
        // 1.02. scaleLerp then grows by 1.5 each frame (0.15, 0.225 and so on) until it reaches at
        // least 0.9, settling near 1.14 after six frames.
        float scaleX = scale.x + (newScale.x - scale.x) * scaleLerp;
        float scaleY = scale.y + (newScale.y - scale.y) * scaleLerp;
        if (scaleLerp < 0.9f) scaleLerp *= 1.5f;
        owner().setScale(new PointF(scaleX, scaleY));

        if (pulseEnabled) {
            pulseTimer -= timeDelta;
            // pulseTimer stays negative for the whole sequence because only pulseIcon resets it at
            // the end, so pulseIcon runs on every frame until the sequence completes.
            if (pulseTimer < 0.0f) {
                if (pulsePending) {
                    onPulseStart();
                    pulsePending = false;
                }
                pulseIcon(timeDelta, nominalTimestepFactor);
            }
        }

        // Status is null until a tap or touch end sets it.
        return status;
    }

    /**
     * Translates the bubble by the specified point
     * @param vector point used to represent the relative motion vector
     */
    private void shiftPosition(PointF vector) {
        float x = owner().position().x + vector.x;
        float y = owner().position().y + vector.y;
        owner().setPosition(new PointF(x, y));
    }

    /**
     * Initiates motion using the specified velocity vector
     * @param vector velocity vector representing the direction of travel. This can be unit sized
     */
    private void applyVelocity(PointF vector) {
        owner().setDirection(vector);
        float mag = FloatMath.sqrt(vector.x * vector.x + vector.y * vector.y) * 30.0f;
        owner().setSpeed(Math.min(mag, 1000.0f));
    }

    private void onPulseStart() {
    }

    /**
     * The icon scale is the base plus |sin(t * 16 degrees)| * 4 * content scale factor, so each
     * bump lasts 180 / 16 = 11.25 nominal steps.
     */
    private void pulseIcon(double timeDelta, double nominalTimestepFactor) {
        BubbleNode bubble = (BubbleNode) owner();
        float baseIconScale = owner().radius() * bubble.iconScaleFactor();
        float iconScale = Math.abs(FloatMath.sin((float) Math.toRadians(iconPulseTime) * 16.0f)) * 4.0f * DeviceUtils.contentScaleFactor(owner().getContext());
        bubble.setIconScale(baseIconScale + iconScale);
        iconPulseTime += nominalTimestepFactor;

        // With pulseCount 2 the sequence ends after 22.5 steps, restoring the icon size and
        // restarting the interval timer.
        if (iconPulseTime >= 180.0f * pulseCount / 16.0f) {
            pulseTimer = pulseInterval;
            iconPulseTime = 0;
            bubble.setIconScale(baseIconScale);
            pulsePending = true;
        }
    }

    /**
     * Called when exiting this bubble state
     */
    @Override
    public void exit() {
        // Broadcasts "shownextoffer" locally on every exit and restores the icon to its unpulsed
        // scale.
        Intent intent = new Intent("shownextoffer");
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
        BubbleNode node = (BubbleNode) owner();
        node.setIconScale(owner().radius() * node.iconScaleFactor());
        // stop emitter from creating new particles
        if (emitterNode != null) {
            // A duration of 0 stops new particles. Clearing the reference keeps a later exit from
            // messaging the same node again.
            HashMap<String, Object> props = new HashMap<>(1);
            props.put("duration", 0.0f);
            emitterNode.processMessage(props);
            emitterNode = null;
        }
    }

    /**
     * Inverts pan deltas and the emitter's vertical offset.
     */
    public void setInvertedYAxis(boolean invertedYAxis) {
        this.invertedYAxis = invertedYAxis;
    }

    /**
     * Inverts the horizontal pan delta.
     */
    public void setInvertedXAxis(boolean invertedXAxis) {
        this.invertedXAxis = invertedXAxis;
    }

    /**
     * Stores the emitter created by createEmitter so exit can stop it.
     */
    @Override
    public void OnNodeAdded(SceneNode node) {
        emitterNode = node;
    }
}
