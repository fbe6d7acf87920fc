package com.velteno.liboffers.gui.misc;

import java.util.HashMap;

/**
 * One state of a {@link StateMachine}.
 */
public interface State {
    /** Reads the state's settings */
    public void parseProperties(HashMap<String, Object> properties);

    /** Called when the machine enters this state */
    public void enter();

    /** Called when the machine leaves this state */
    public void exit();

    /**
     * Called every update.
     *
     * @return the id of the state to change to, or null to stay
     */
    public String update(double timestep, double nominalTimestepFactor);
}
