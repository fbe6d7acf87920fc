/*
 * Drives a bubble scene node while it drifts on screen: each update moves it along its velocity,
 * reflects its direction off the screen edges and off other nodes, turns its heading a little at
 * random, eases its speed back toward the target speed, and animates a squash-and-stretch scale
 * plus an icon shake. Touch callbacks and gesture recognizers let the user drag and flick the
 * node, and a tap either broadcasts the start of an offer activation and asks for the "pop" state
 * or only triggers a bounce. A local-broadcast receiver, registered in enter and removed in exit,
 * feeds dismiss and activation begin/end messages back in, which set the next state or block
 * popping. update returns nextState, where null means stay, and setOriginalScale must have been
 * called before the first update because updateScale reads originalScale.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.bubblegui.bubblenode.BubbleNode;
import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.PanGestureRecognizer;
import com.velteno.liboffers.gui.interaction.gestures.TapGestureRecognizer;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;
import java.util.Random;

public class BubbleNodeStateFloating extends BubbleNodeStateImpl implements TouchEvents, GestureEvents {

    // Private fields
    // --------------

    // Wobble
    private float[] wobbleX = new float[2];
    /**
     * Each wobble pair holds a frequency at index 0 and an amplitude at index 1; updateScale
     * multiplies the phase (converted to radians) by the frequency and the sine or cosine result
     * by the amplitude.
     */
    private float[] wobbleY = new float[2];
    /**
     * Same frequency/amplitude layout, used only while a collision timer runs; the amplitude is
     * further scaled by collisionStrength.
     */
    private float[] collisionWobble = new float[2];
    /**
     * Heading drift in degrees per second picked by wobbleDirection: index 0 when no collision is
     * active, index 1 for a light bounce (strength up to 0.6), index 2 for a full node collision,
     * which defaults to 0 so the heading holds right after a hit.
     */
    private float[] angleChanges = new float[3];

    // Timers
    private float iconBounceTimer,
            collisionTimer,
            collisionDuration,
            iconBounceDuration,
            popDuration,
            popRemaining,
            angleTimer,
            angleChangeInterval;

    // State
    private boolean touchActive,
            panned,
            angleChangeEnabled,
            directionChanged,
            edgeCollided,
            canPop;

    // Properties
    private PopMethod popMethod = PopMethod.TAP;
    /**
     * With speedDampen 0.9, each nominal frame closes 10% of the gap between the current speed and
     * targetSpeed; angleChangeTime has no default, so it stays 0 unless configured, and a new
     * heading offset is then picked every update.
     */
    private float speedDampen,
            angleChangeTime,
            startDelay;

    /**
     * When set, pan deltas are mirrored on that axis before the node is moved.
     */
    private boolean invertedYAxis=false;
    private boolean invertedXAxis=false;
        
    // Other
    private double wobblePhase;
    private float scaleLerp; //how quickly the scale lerps towards the new target scale
    private PointF collisionNormal; //normal at which the last collision occured (used to bounce the icon in a new direction)
    private SceneNode lastCollidedNode;
    private float collisionStrength; // 0-1 scalar of how much deformation there should be for the bounce (1 = full)
    private float wobbleScale = 1.0f; //dampens the amount of deformation
    private PointF originalScale; //The initial provided scale, the deformation is dependent upon this
    /**
     * Radians of heading change chosen in wobbleDirection and reused every update until the next
     * pick.
     */
    private float angleOffset;
    /**
     * The most recent drag step, reused as the flick on release; touchesBegan replaces it with a
     * zero vector.
     */
    private PointF lastPanDelta;

    /**
     * Exists only between enter and exit; exit unregisters it and clears the field.
     */
    private OfferReceiver receiver;

    private Random random = new Random();
    /**
     * Returned by update each frame: null keeps this state, "pop" and "fadeoff" request a
     * transition.
     */
    private String nextState;

    // Constructor
    // -----------
    public BubbleNodeStateFloating(SceneNode owner) {
        super(owner);
        // Load defaults
        wobbleX[0] = 2.25f;
        wobbleX[1] = 10.25f;
        wobbleY[0] = 4.75f;
        wobbleY[1] = 8.75f;
        collisionWobble[0] = 50f;
        collisionWobble[1] = 5f;
        // Seconds after entering before edge and node collisions and heading drift apply; enter
        // restores this value.
        startDelay = 1.5f;
        angleChanges[0] = 35f;
        angleChanges[1] = 15f;
        // A zero entry means a full node collision suppresses random heading drift until
        // collisionStrength drops to 0.
        angleChanges[2] = 0f;
        speedDampen = 0.9f;
        angleChangeEnabled = true;

        directionChanged = false;
        edgeCollided = false;
        canPop = true;
    }

    // Public methods
    // --------------

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        // Each key overrides its default only when present with the exact boxed type checked; for
        // example a Double under a Float key is ignored and the default stays.
        Object popMethod = properties.get("floatingPopMethod");
        if (popMethod != null && popMethod instanceof PopMethod) {
            this.popMethod = (PopMethod) popMethod;
        }
        Object wobbleXFrequency = properties.get("floatingWobbleXFrequency");
        if (wobbleXFrequency != null && wobbleXFrequency instanceof Float) {
            wobbleX[0] = ((Float) wobbleXFrequency).floatValue();
        }
        Object wobbleXAmplitude = properties.get("floatingWobbleXAmplitude");
        if (wobbleXAmplitude != null && wobbleXAmplitude instanceof Float) {
            wobbleX[1] = ((Float) wobbleXAmplitude).floatValue();
        }
        Object wobbleYFrequency = properties.get("floatingWobbleYFrequency");
        if (wobbleYFrequency != null && wobbleYFrequency instanceof Float) {
            wobbleY[0] = ((Float) wobbleYFrequency).floatValue();
        }
        Object wobbleYAmplitude = properties.get("floatingWobbleYAmplitude");
        if (wobbleYAmplitude != null && wobbleYAmplitude instanceof Float) {
            wobbleY[1] = ((Float) wobbleYAmplitude).floatValue();
        }
        Object collisionToNodeFreq = properties.get("collisionToNodeFrequency");
        if (collisionToNodeFreq != null && collisionToNodeFreq instanceof Float) {
            collisionWobble[0] = ((Float) collisionToNodeFreq).floatValue();
        }
        Object collisionToNodeAmplitude = properties.get("collisionToNodeAmplitude");
        if (collisionToNodeAmplitude != null && collisionToNodeAmplitude instanceof Float) {
            collisionWobble[1] = ((Float) collisionToNodeAmplitude).floatValue();
        }
        Object angleChangeEnabled = properties.get("floatingAngleChangeEnabled");
        if (angleChangeEnabled != null && angleChangeEnabled instanceof Boolean) {
            this.angleChangeEnabled = (Boolean) angleChangeEnabled;
        }
        // Only the no-collision drift angle is configurable; the two collision variants keep their
        // constructor values.
        Object angleChange = properties.get("floatingAngleChange");
        if (angleChange != null && angleChange instanceof Float) {
            angleChanges[0] = ((Float) angleChange).floatValue();
        }
        Object angleChangeTime = properties.get("floatingAngleChangeTime");
        if (angleChangeTime != null && angleChangeTime instanceof Float) {
            this.angleChangeTime = ((Float) angleChangeTime).floatValue();
        }
        Object speedDampen = properties.get("floatingSpeedDampen");
        if (speedDampen != null && speedDampen instanceof Float) {
            this.speedDampen = ((Float) speedDampen).floatValue();
        }
    }

    @Override
    public void enter() {
        OffersLog.d("Bubble-FloatingState", "Enter");
        touchActive = false;
        panned = false;
        nextState = null;
        // Other nodes' collideWith only changes this node's direction and speed while this flag is
        // on; exit turns it off again.
        owner().setAllowCollisionChanges(true);
        wobblePhase = 0.0;
        // A small starting lerp makes the first scale changes gentle; updateScale grows it each
        // update.
        scaleLerp = 0.05f;
        collisionStrength = 0;
        collisionTimer = collisionDuration = iconBounceDuration = iconBounceTimer = popDuration = popRemaining = 0;
        collisionNormal = new PointF(0, 0);
        lastCollidedNode = null;
        angleTimer = angleChangeInterval = 0;
        directionChanged = false;
        edgeCollided = false;
        startDelay = 1.5f;
        canPop = true;
        reset();
        // A new receiver is created on every entry, matching the unregister in exit, so a node
        // that floats again is registered once per visit.
        receiver = new OfferReceiver(this, owner().getContext());

    }

    @Override
    public void exit() {
        // Clears any leftover icon shake so the next state starts with the icon centred.
        if (owner() instanceof BubbleNode) {
            ((BubbleNode)owner()).setIconOffset(new PointF(0, 0));
        }
        owner().setAllowCollisionChanges(false);
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
    }

    public void dismissOffer(Intent data) {
        // The transition happens on the next update, which returns this value.
        nextState = "fadeoff";
    }

    /**
     * Every bubble other than the one that started the activation is blocked from popping. Any
     * end broadcast re-enables popping for every bubble.
     */
    public void offerActivationTransactionBegin(Intent data) {
        int obCode = data.getIntExtra("ownerhashcode", 0);
        // Identity is the owner's hashCode, the same value gestureRecognized puts into the begin
        // broadcast, so the tapping bubble keeps canPop.
        if (obCode != owner().hashCode()) {
            canPop = false;
        }
    }

    public void offerActivationTransactionEnd(Intent data) {
        canPop = true;
    }

    // Private methods
    // ---------------
    private void reset() {

    }

    private void onBounce() {
    }

    // TouchEvents methods
    // -------------------

    // Touch events
    @Override
    public void touchesBegan(MotionEvent event, View view) {
        // While touchActive is set, update skips movement and collisions, so only scale and icon
        // animations continue during a drag.
        touchActive = true;
        panned = false;
        // Collisions are off while held so other nodes cannot push the dragged node.
        owner().setCollisionEnabled(false);
        collisionStrength = 0;
        collisionTimer = 0;
        collisionDuration = 0;
        scaleLerp = 0.1f;
        lastPanDelta = new PointF(0, 0);
    }

    @Override
    public void touchesMoved(MotionEvent event, View view) {
        // Handle only with gestures
    }

    @Override
    public void touchesEnded(MotionEvent event, View view) {
        // A flick happens only if a pan was recognized during this touch; a plain tap releases
        // without changing direction or speed.
        if (panned) {
            PointF finalOffset = new PointF(event.getX(), event.getY());
            PointF startPoint = new PointF(event.getX(), event.getY());
            float dx = finalOffset.x - startPoint.x;
            float dy = finalOffset.y - startPoint.y;
            if (invertedYAxis){
                dy= -dy;
            }
            if (invertedXAxis){
                dx= -dx;
            }
            dx += lastPanDelta.x;
            dy += lastPanDelta.y;
            // The result is half the last pan step: a last delta of (10, -4) moves the node by (5,
            // -2) and gives applyFlick a length of about 5.39, so speed about 162.
            PointF delta = new PointF(dx * 0.5f, dy * 0.5f);
            movePosition(delta);
            applyFlick(delta);
            // Forces wobbleDirection to pick a fresh heading offset for the new direction.
            directionChanged = true;
        }
        touchActive = false;
        owner().setCollisionEnabled(true);
        scaleLerp = 0.1f;


    }

    @Override
    public void touchesCancelled(MotionEvent event, View view) {
        // Unlike touchesEnded, a cancel gives no flick; the node keeps its previous direction and
        // speed.
        touchActive = false;
        owner().setCollisionEnabled(true);
        scaleLerp = 0.1f;
    }

    private void movePosition(PointF delta) {
        float newX = owner().position().x + delta.x;
        float newY = owner().position().y + delta.y;
        owner().setPosition(new PointF(newX, newY));
    }

    private void applyFlick(PointF direction) {
        // The direction is the raw delta, not normalized; speed is its length times 30, capped at
        // 1000, so a length of 40 gives 1200, which becomes 1000.
        owner().setDirection(direction);
        float flickValue = FloatMath.sqrt(direction.x * direction.x + direction.y * direction.y) * 30;
        owner().setSpeed(Math.min(flickValue, 1000));
    }

    // Gesture events
    @Override
    public void gestureRecognized(GestureRecognizer gestureRecognizer) {
        // Each recognized pan step moves the node immediately by its delta and is remembered for
        // the release flick.
        if (gestureRecognizer instanceof PanGestureRecognizer) {
            panned = true;
            PointF delta = ((PanGestureRecognizer) gestureRecognizer).getDelta();
            if (invertedYAxis){
                delta.y= -delta.y;
            }
            if (invertedXAxis){
                delta.x= -delta.x;
            }
            lastPanDelta = delta;
            movePosition(delta);
            scaleLerp = 0.1f;
        } else if (gestureRecognizer instanceof TapGestureRecognizer) {
            // EXPAND taps only set edgeCollided, which gives the edge bounce wobble on the next
            // update.
            if (popMethod == PopMethod.EXPAND) {
                edgeCollided = true;
            } else if (popMethod == PopMethod.TAP) {
                // canPop is false while another bubble's activation is in progress, and then the
                // tap only bounces.
                if (canPop) {
                    // The broadcast reaches every floating bubble's receiver; those whose owner
                    // hash differs set canPop false until the end broadcast.
                    Intent tapIntent = new Intent("offerActivationTransactionBegin");
                    tapIntent.putExtra("ownerhashcode", owner().hashCode());
                    LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(tapIntent);
                    nextState = "pop";
                } else {
                    edgeCollided = true;
                }
            }
        }
    }

    @Override
    public String update(double timestep, double nominalTimestepFactor) {
        // While touched, position is left to the pan gestures; only scale and icon bounce run
        // below.
        if (!touchActive) {
            RectF screenBounds = DeviceUtils.screenbounds(owner().getContext());
            PointF position = owner().position();
            PointF direction = owner().direction();
            PointF velocity = owner().velocity();
            // The new position uses the velocity read at the start of this update, so a reflection
            // below changes the path from the next update on.
            float newX = position.x + velocity.x * (float) timestep;
            float newY = position.y + velocity.y * (float) timestep;
            float radius = owner().radius();
            if (startDelay <= 0) {
                // A wall reflects only when the node is moving toward it: at x = -5 with radius 20
                // and direction.x = -0.6 it flips to 0.6, and the next update, still overlapping,
                // leaves it alone because direction.x is positive.
                if (newX - radius < -0.0f) {
                    if (direction.x < 0) {
                        OffersLog.d("Bubble-FloatingState", "BOUNDSCOLLISION - HORIZONTAL");
                        direction.x = -direction.x;
                        edgeCollided = true;
                        directionChanged = true;
                    }
                } else if (newX + radius > screenBounds.right + 0.0f) {
                    if (direction.x > 0) {
                        OffersLog.d("Bubble-FloatingState", "BOUNDSCOLLISION - HORIZONTAL");
                        direction.x = -direction.x;
                        edgeCollided = true;
                        directionChanged = true;
                    }
                }
                if (newY - radius < -0.0f) {
                    if (direction.y < 0) {
                        OffersLog.d("Bubble-FloatingState", "BOUNDSCOLLISION - VERTICLE");
                        direction.y = -direction.y;
                        edgeCollided = true;
                        directionChanged = true;
                    }
                } else if (radius + newY > screenBounds.bottom + 0.0f) {
                    if (direction.y > 0) {
                        OffersLog.d("Bubble-FloatingState", "BOUNDSCOLLISION - VERTICLE");
                        direction.y = -direction.y;
                        edgeCollided = true;
                        directionChanged = true;
                    }
                }
                SceneNode collidedWith;
                // Hitting the same node again is ignored until updateScale clears lastCollidedNode
                // when the collision wobble ends, so overlapping nodes don't bounce every frame.
                if ((collidedWith = Scenegraph.getInstance().nodeCollision(owner())) != null) {
                    if (collidedWith != lastCollidedNode) {
                        direction = collideWith(collidedWith);
                        onBounce();
                    }
                }
                // Adjust angle
                if (angleChangeEnabled) {
                    // Drift runs after collisions, so it rotates and renormalizes the direction
                    // that collideWith produced.
                    direction = wobbleDirection(direction, timestep);
                }
            }
            // edgeCollided also comes from taps, so this bounce can run during the start delay.
            if (edgeCollided) {
                OffersLog.d("Bubble-FloatingState", "EDGECOLLISION");
                applyEdgeBounce();
                onBounce();
                edgeCollided = false;
            }
            if (startDelay > 0) {
                startDelay -= timestep;
            }
            
            owner().setDirection(direction);
            owner().setPosition(new PointF(newX, newY));
            // Example with speedDampen 0.9 and factor 1: speed 300 and target 100 give 300 + (100
            // - 300) * 0.1 = 280.
            owner().setSpeed(owner().speed() + (float) ((((BubbleNode)owner()).targetSpeed() - owner().speed()) * (1.0 - speedDampen) * (float) nominalTimestepFactor));
        }
        // Update scale
        updateScale(timestep, nominalTimestepFactor);
        // The icon shake only starts from a node collision, which sets iconBounceTimer.
        if (iconBounceTimer > 0) {
            updateIconBounce(timestep);
        }
        return nextState;
    }

    private PointF wobbleDirection(PointF currentDirection, double interval) {
        float angleDiff = angleChanges[0];
        if (collisionStrength > 0) {
            if (collisionStrength > 0.6f)
                angleDiff = angleChanges[2];
            else
                angleDiff = angleChanges[1];
        }
        // atan2(x, y) measures the angle from the +y axis, matching the sin/cos pair used to
        // rebuild the vector below.
        float angleOfTravel = (float) Math.atan2(currentDirection.x, currentDirection.y);
        float speedRatio = owner().speed() / ((BubbleNode)owner()).targetSpeed();
        angleTimer += interval;
        // A new offset is picked after a direction change or once the interval runs out; its sign
        // is chosen at random.
        if (directionChanged || angleTimer > angleChangeInterval) {
            // The offset is degrees per second times the timestep: 35 degrees at 1/60 s is about
            // 0.0102 rad per update, about 35 degrees per second of turn at 60 updates per second
            // and speedRatio 1.
            angleOffset = (float) (Math.toRadians(angleDiff) * interval);
            if (random.nextInt() % 100 > 50) {
                angleOffset = -angleOffset;
            }
            // Faster nodes change offsets sooner: angleChangeTime 2 with speedRatio 2 gives a 1 s
            // interval.
            angleChangeInterval = angleChangeTime / speedRatio;
            angleTimer = 0;
            directionChanged = false;
        }
        // The offset is added every update, so the node keeps turning while one offset is active,
        // more sharply the faster it goes relative to its target.
        angleOfTravel += (speedRatio * angleOffset);
        float x = FloatMath.sin(angleOfTravel);
        float y = FloatMath.cos(angleOfTravel);
        return new PointF(x, y);
    }

    // Private update methods

    private void applyEdgeBounce() {
        // A light bounce: 0.6 is not above 0.6, so wobbleDirection uses the middle drift angle,
        // and no icon shake starts.
        collisionStrength = 0.6f;
        collisionDuration = 0.5f;
        collisionTimer = collisionDuration;
        wobblePhase = 0;
        scaleLerp = 0.5f;
    }

    private PointF collideWith(SceneNode node) {
        float speed = 1000;
        float dx = owner().position().x - node.position().x;
        float dy = owner().position().y - node.position().y;
        // (vx, vy) is the unit normal pointing from the other node toward this one.
        float vLength = FloatMath.sqrt((dx * dx + dy * dy));
        float vx = dx / vLength;
        float vy = dy / vLength;
        // Each direction moves halfway toward its side of the normal: own direction (1, 0) with
        // normal (0, 1) becomes (0.5, 0.5), not normalized unless wobbleDirection runs.
        float vx2 = owner().direction().x + ((vx - owner().direction().x) * 0.5f);
        float vy2 = owner().direction().y + ((vy - owner().direction().y) * 0.5f);
        PointF newDirection = new PointF(vx2, vy2);
        vx2 = node.direction().x + ((-vx - node.direction().x) * 0.5f);
        vy2 = node.direction().y + ((-vy - node.direction().y) * 0.5f);
        if (node.allowCollisionChanges()) {
            node.setDirection(new PointF(vx2, vy2));
        }

        // Half the speed difference moves from this node to the other: speeds 400 and 100 give
        // 150, so the other goes to 250 (capped at 1000) and this one to 250.
        float velDiff = Math.abs(owner().speed() - node.speed()) * 0.5f;
        float newVel = node.speed();
        newVel += velDiff;
        if (node.allowCollisionChanges()) {
            node.setSpeed(Math.min(newVel, 1000));
        }
        newVel = owner().speed();
        newVel = newVel - velDiff;
        // This node's new speed is clamped to the range from targetSpeed to 1000, checking the
        // upper bound first.
        if (newVel > speed)
            owner().setSpeed(speed);
        else if (newVel < ((BubbleNode)owner()).targetSpeed())
            owner().setSpeed(((BubbleNode)owner()).targetSpeed());
        else
            owner().setSpeed(newVel);
        //Set the normal    
        collisionStrength = 1.0f;
        // A full hit wobbles for 0.75 s and shakes the icon for 1.5 s along collisionNormal.
        collisionDuration = 0.75f;
        collisionTimer = collisionDuration;
        scaleLerp = 0.5f;
        iconBounceDuration = 1.5f;
        iconBounceTimer = iconBounceDuration;
        collisionNormal = new PointF(vx, vy);
        lastCollidedNode = node;
        return newDirection;
    }

    private void updateScale(double interval, double intervalScale) {

        float wx, wy;
        // The collision wobble takes priority; otherwise the pop growth applies, otherwise the
        // idle wobble.
        if (collisionTimer > 0) {
            float xFrequency = collisionWobble[0];
            float xAmplitude = collisionWobble[1] * collisionStrength;
            float yFrequency = collisionWobble[0];
            float yAmplitude = collisionWobble[1] * collisionStrength;
            float xVar = (float) Math.toRadians(wobblePhase);
            wx = FloatMath.sin(xVar * xFrequency) * xAmplitude;
            // Both axes use the same sine and amplitude, so a collision wobble grows the node
            // evenly: phase 10 with frequency 50 gives sin(8.73 rad) of about 0.64 times amplitude
            // 5, about 3.2.
            wy = FloatMath.sin(yFrequency * xVar) * yAmplitude;
            // t runs from 0 to 1 over the collision; past halfway the strength is multiplied each
            // update by 1 - (t - 0.5), so at t = 0.75 it shrinks by a quarter per update.
            float t = 1 - (collisionTimer / collisionDuration);
            if (t > 0.5f) {
                float m = (1 - (t - 0.5f));
                collisionStrength = m * collisionStrength;
            }
            collisionTimer -= interval;
            // On expiry everything resets and lastCollidedNode clears, so the same node can be hit
            // again.
            if (collisionTimer < 0) {
                collisionStrength = 0;
                collisionDuration = 0;
                collisionTimer = collisionDuration;
                wobblePhase = 0;
                scaleLerp = 0.1f;
                lastCollidedNode = null;
            }
        } else if (popDuration > 0) {
            wx = wy = 30 * (1 - (popRemaining / popDuration));
            popRemaining -= interval;
            if (popRemaining <= 0) {
                popRemaining = 0;
                nextState = "pop";
            }
        } else {

            // Absolute sine and cosine keep the idle wobble non-negative, so it only enlarges
            // beyond originalScale, by up to the X and Y amplitudes.
            float xVar = (float) Math.toRadians(wobblePhase);
            wx = Math.abs(FloatMath.sin(wobbleX[0] * xVar))
                    * wobbleX[1];
            wy = Math.abs(FloatMath.cos(xVar * wobbleY[0]))
                    * wobbleY[1];
        }
        // The phase advances by the nominal-timestep factor, so wobble speed stays steady when
        // frame times vary.
        wobblePhase += intervalScale;

        // The target is originalScale plus the wobble divided by wobbleScale; the scale then eases
        // toward it by scaleLerp.
        PointF target = new PointF(originalScale.x + (wx / wobbleScale), originalScale.y + (wy / wobbleScale));
        PointF scale = owner().scale();
        scale = new PointF(scale.x + ((target.x - scale.x) * scaleLerp), scale.y + ((target.y - scale.y) * scaleLerp));
        // The lerp grows 10% per update until it reaches 0.9: from 0.1 that takes 24 updates,
        // since 0.1 * 1.1^24 is about 0.98.
        if (scaleLerp < 0.9f) {
            scaleLerp *= 1.1f;
        }
        owner().setScale(scale);
    }

    private void updateIconBounce(double interval) {
        iconBounceTimer -= interval;
        // The shake is a sine of the remaining time (period about 0.31 s) with amplitude 3, faded
        // linearly by bounceLerp from 1 to 0 and applied along the collision normal.
        float iconBounceDistance = 0.5f * 6.0f;
        float bounceLerp = iconBounceTimer / iconBounceDuration;
        float iX = (FloatMath.sin(iconBounceTimer * 20) * iconBounceDistance) * bounceLerp * collisionNormal.x;
        float iY = (FloatMath.sin(iconBounceTimer * 20) * iconBounceDistance) * bounceLerp * collisionNormal.y;
        if (owner() instanceof BubbleNode) {
            ((BubbleNode)owner()).setIconOffset(new PointF(iX, iY));
        }
        // When the timer runs out the offset is cleared and the timer set to 0, so update stops
        // calling this method.
        if (iconBounceTimer < 0) {
            if (owner() instanceof BubbleNode) {
                ((BubbleNode)owner()).setIconOffset(new PointF(0, 0));
            }
            iconBounceTimer = 0;
        }
    }

    // Private classes
    // ---------------

    private class OfferReceiver extends BroadcastReceiver {
        private Context context;
        private BubbleNodeStateFloating floating;

        public OfferReceiver(BubbleNodeStateFloating floating, Context c) {
            this.floating = floating;
            this.context = c;
            // One instance is registered for three actions, and unregister removes it from all of
            // them in a single call.
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("dismissoffers"));
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("offerActivationTransactionBegin"));
            LocalBroadcastManager.getInstance(c).registerReceiver(this, new IntentFilter("offerActivationTransactionEnd"));
        }

        @Override
        public void onReceive(Context c, Intent i) {

            // Dispatches on the intent action to the matching method of the floating state.
            String intentName = i.getAction();

            if (intentName.equals("dismissoffers")) {
                floating.dismissOffer(i);
            } else if (intentName.equals("offerActivationTransactionBegin")) {
                floating.offerActivationTransactionBegin(i);
            } else if (intentName.equals("offerActivationTransactionEnd")) {
                floating.offerActivationTransactionEnd(i);
            }

        }

        public void unregister() {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
        }

    }

    // Private enums
    // -------------

    private enum PopMethod {
        /**
         * EXPAND makes a tap produce only a bounce; TAP, the default, starts an offer activation
         * when canPop allows it.
         */
        EXPAND,
        TAP
    }
    /**
     * Must be called before the first update: updateScale builds every scale target from this
     * value.
     */
    public void setOriginalScale(PointF scale) {
        originalScale = scale;
    }
    
    /**
     * Both inversion flags affect only pan gestures and the release flick, not the automatic
     * floating.
     */
    public void setInvertedYAxis(boolean value){
        invertedYAxis=value;
    }        
    
    public void setInvertedXAxis(boolean value){
        invertedXAxis=value;
    }        
}
