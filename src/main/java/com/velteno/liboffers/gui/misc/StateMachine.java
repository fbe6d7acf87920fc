/*
 * Keeps a set of states keyed by string id, at most one of them current, and drives transitions
 * between them. setState calls exit() on the old state and enter() on the new one. updateState
 * lets the current state choose its successor by returning an id. Touch and gesture callbacks go
 * only to the current state, and only when that state implements the matching listener interface.
 */
package com.velteno.liboffers.gui.misc;

import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.gui.interaction.TouchEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureEvents;
import com.velteno.liboffers.gui.interaction.gestures.GestureRecognizer;

import java.util.HashMap;

/**
 * Implementation of a simple state machine.
 *
 */
public class StateMachine implements TouchEvents, GestureEvents {

    /**
     * Keyed by id; adding an id that is already present replaces the earlier state.
     */
    private HashMap<String, State> states;
    /**
     * Null when no state is active; updates and forwarded events then do nothing, since no state
     * is ever stored under a null key.
     */
    private String currentStateId;

    public StateMachine() {
        super();

        states = new HashMap<String, State>(2);
    }

    /**
     * Adds a state with the specified id.
     *
     * @param theState
     * @param stateId
     */
    public void addState(State theState, String stateId) {
        // A null state or a null or empty id is ignored without error, so a later setState with
        // that id changes nothing.
        if ((theState != null) && (stateId != null) && (stateId.length() > 0)) {
            states.put(stateId, theState);
        }
    }

    /**
     * Removes a state with the specified id.
     *
     * @param stateId
     */
    public void removeStateWithId(String stateId) {
        // If the removed state was current, it is dropped without its exit() being called.
        states.remove(stateId);

        if (stateId.equals(currentStateId)) {
            currentStateId = null;
        }
    }

    /**
     * Removes all states from the state machine.
     */
    public void removeAllStates() {
        states.clear();
        currentStateId = null;
    }

    /**
     * sets the current state to the state with the specified ID.
     *
     * @param stateId
     */
    public void setState(String stateId) {
        // An unknown id leaves the current state as it was, with no exit or enter calls.
        final State newState = states.get(stateId);
        if (newState != null) {

            // Passing the current id exits and then re-enters that same state.
            if (currentStateId != null) {
                states.get(currentStateId).exit();
            }

            newState.enter();
            currentStateId = stateId;
        }
    }

    /**
     * Updates the current state.
     *
     * @param timestep
     * @param nominalTimestepFactor
     */
    public void updateState(double timestep, double nominalTimestepFactor) {
        if (currentStateId != null) {
            final State activeState = states.get(currentStateId);
            // A non-null id asks for a transition, applied at once through setState. An id that is
            // not registered is ignored, so the current state stays active.
            final String newStateId = activeState.update(timestep, nominalTimestepFactor);

            if (newStateId != null) {
                setState(newStateId);
            }
        }
    }

    /**
     * Prepare for state machine destruction.
     */
    public void shutdown() {
        // The states stay registered, so setState can bring one back after shutdown.
        states.get(currentStateId).exit();
        currentStateId = null;
    }

    /* GestureEvents */

    @Override
    public void gestureRecognized(GestureRecognizer gesture) {

        // A gesture reaches only the current state, and only if it implements GestureEvents;
        // otherwise it is dropped.
        final State activeState = states.get(currentStateId);
        if (activeState != null) {
            if (activeState instanceof GestureEvents) {
                final GestureEvents eventHandler = (GestureEvents)activeState;

                eventHandler.gestureRecognized(gesture);
            }
        }
    }

    /* TouchEvents */

    @Override
    public void touchesBegan(MotionEvent event, View view) {

        // Touches follow the same rule: they go to the current state only if it implements
        // TouchEvents.
        final State activeState = states.get(currentStateId);
        if (activeState != null) {
            if (activeState instanceof TouchEvents) {
                final TouchEvents eventHandler = (TouchEvents)activeState;

                eventHandler.touchesBegan(event, view);
            }
        }
    }

    @Override
    public void touchesMoved(MotionEvent event, View view) {

        final State activeState = states.get(currentStateId);
        if (activeState != null) {
            if (activeState instanceof TouchEvents) {
                final TouchEvents eventHandler = (TouchEvents)activeState;

                eventHandler.touchesMoved(event, view);
            }
        }
    }

    @Override
    public void touchesCancelled(MotionEvent event, View view) {

        final State activeState = states.get(currentStateId);
        if (activeState != null) {
            if (activeState instanceof TouchEvents) {
                final TouchEvents eventHandler = (TouchEvents)activeState;

                eventHandler.touchesCancelled(event, view);
            }
        }
    }

    @Override
    public void touchesEnded(MotionEvent event, View view) {

        final State activeState = states.get(currentStateId);
        if (activeState != null) {
            if (activeState instanceof TouchEvents) {
                final TouchEvents eventHandler = (TouchEvents)activeState;

                eventHandler.touchesEnded(event, view);
            }
        }
    }
}
