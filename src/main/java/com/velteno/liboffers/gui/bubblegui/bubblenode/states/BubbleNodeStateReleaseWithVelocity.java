/*
 * Drives a bubble node after its release. On entry it sets the node's speed from the parsed
 * releaseSpeed and broadcasts an "offerreleased" local intent carrying the owner's hash code and
 * release type. Each update moves the node by its velocity until the node lies inside the screen,
 * and then it asks for the "floating" state.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

/**
 * Implementation of a BubbleNodeState.  The Bubble is released and moves along its velocity.
 */
public class BubbleNodeStateReleaseWithVelocity extends BubbleNodeStateImpl
{
    private float releaseSpeed;
    private String releaseType;

    public BubbleNodeStateReleaseWithVelocity(SceneNode owner, String releaseType)
    {
        super(owner);
        this.releaseType = releaseType;
    }

    @Override
    public void parseProperties(HashMap<String, Object> propertiesDictionary)
    {
        if(propertiesDictionary.containsKey("releaseSpeed"))
        {
            // The value must be a Float; without the key the speed keeps its default of 0.
            releaseSpeed = (Float)propertiesDictionary.get("releaseSpeed");
        }
    }

    @Override
    public void enter()
    {
        owner().setSpeed(releaseSpeed);
        Intent broadcastIntent = new Intent("offerreleased");
        broadcastIntent.putExtra("ownerhashcode", owner().hashCode());
        broadcastIntent.putExtra("releaseType", releaseType);
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(broadcastIntent);
    }

    @Override
    public String update(double globalTime, double nominalTimeStepFactor)
    {
        String stateResult = null;

        PointF currentPos = owner().position();
        PointF velocity = owner().velocity();
        // Position advances by velocity times globalTime, e.g. x 1090, velocity x -200 and
        // globalTime 0.016 give 1086.8.
        float px = currentPos.x + (velocity.x * (float)globalTime);
        float py = currentPos.y + (velocity.y * (float)globalTime);
        owner().setPosition(new PointF(px, py));

        // switch to floating while the node is inside the screen bounds
        RectF screenBounds = DeviceUtils.screenbounds(owner().getContext());
        // The bounds test is strict, so a node exactly on an edge still returns null and keeps
        // moving.
        if(px > 0 && px < screenBounds.width() && py > 0 && py < screenBounds.height())
        {
            stateResult = "floating";
        }

        return stateResult;
    }

}
