/*
 * Announces that a bubble was released and sends it back to floating. enter broadcasts
 * "offerreleased" with the owner's hash code and the release type "cornerTap"; update moves the
 * node one step along its velocity and returns "floating", so the state lasts a single update.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

public class BubbleNodeStateRelease extends BubbleNodeStateImpl {

    public BubbleNodeStateRelease(SceneNode owner) {
        super(owner);
    }

    @Override
    public void enter() {
        Intent intent = new Intent("offerreleased");
        intent.putExtra("ownerhashcode", owner().hashCode());
        intent.putExtra("releaseType", "cornerTap");
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }

    @Override
    public String update(double timestep, double nominalTimestepFactor) {
        PointF position = owner().position();
        PointF velocity = owner().velocity();
        float newX = position.x + velocity.x * (float) timestep;
        float newY = position.y + velocity.y * (float) timestep;
        owner().setPosition(new PointF(newX, newY));
        // Always requests floating, so the node keeps its motion and floats again after one step.
        return "floating";
    }

    
}
