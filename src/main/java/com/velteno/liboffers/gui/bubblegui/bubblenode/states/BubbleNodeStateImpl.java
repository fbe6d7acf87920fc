package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.misc.State;
import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

import java.util.HashMap;

/**
 * Base state with no-op hooks. update returns the name of the next state, or null to stay in the
 * current one.
 */
public class BubbleNodeStateImpl implements State {
    private SceneNode owner;
    
    protected BubbleNodeStateImpl(SceneNode owner) {
        this.owner = owner;
    }

    /**
     * The node this state animates, as given at construction.
     */
    protected SceneNode owner() {
        return owner;
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        //Do nothing by default    
    }

    @Override
    public void enter() {
        //Do nothing by default
    }

    @Override
    public void exit() {
        //Do nothing by default
    }

    @Override
    public String update(double timestep, double nominalTimestepFactor) {
        //Do nothing, should be overridden by subclass, null indicates no state transition
        return null;
    }
    
    
}
