/*
 * Waits a configured time, then hands over to the state named by setNextState. parseProperties
 * reads "introDelayTime" as seconds (0 if absent), enter restarts the clock, and update adds up
 * timesteps and returns nextState once the total reaches the delay, null before. With no delay the
 * first update already returns nextState.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.util.HashMap;

public class BubbleNodeStateIntroDelay extends BubbleNodeStateImpl {

    private double introDelayTime;
    private double elapsedTime;
    private String nextState;
    
    public BubbleNodeStateIntroDelay(SceneNode owner) {
        super(owner);
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        if (properties.containsKey("introDelayTime")) {
            // The stored value must be a Double; a Float or Integer under this key throws
            // ClassCastException here.
            introDelayTime = ((Double) properties.get("introDelayTime")).doubleValue();
        } else {
            introDelayTime = 0f;
        }
    }

    @Override
    public void enter() {
        elapsedTime = 0;
    }

    @Override
    public String update(double timestep, double nominalTimestepFactor) {
        elapsedTime += timestep;
        return elapsedTime >= introDelayTime ? nextState : null;
    }

    public void setNextState(String nextState) {
        this.nextState = nextState;
    }
}
