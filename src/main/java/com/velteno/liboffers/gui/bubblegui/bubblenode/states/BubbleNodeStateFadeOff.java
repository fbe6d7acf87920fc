package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * Fades the bubble's alpha multiplier to zero from its current value, then reports "close".
 */
public class BubbleNodeStateFadeOff extends BubbleNodeStateImpl {

    private float                   fadeDuration;


    public BubbleNodeStateFadeOff(SceneNode owner) {
        super(owner);
    }

    /**
     * Called when entering this state
     */
    @Override
    public void enter() {
        fadeDuration = 0.25f;
    }

    /**
     * Called every frame to process the state
     *
     * @param timeDelta         the time delta from the last frame
     * @param nominalTimestepFactor nominal timestep factor
     * @return status message indicating what this state has changed to, or NULL if unmodifed
     */
    @Override
    public String update(double timeDelta, double nominalTimestepFactor) {
        String message = null;
        // At full alpha with timeDelta 1/60, alpha drops about 0.067 per frame, so the fade ends
        // after 15 frames. A lower starting alpha finishes sooner.
        float alpha = (float)(owner().alphaMultiplier() - (timeDelta / fadeDuration));
        if (alpha <= 0) {
            owner().setAlphaMultiplier(0.0f);
            message = "close";
        } else {
            owner().setAlphaMultiplier(alpha);
        }

        return message;
    }
}
