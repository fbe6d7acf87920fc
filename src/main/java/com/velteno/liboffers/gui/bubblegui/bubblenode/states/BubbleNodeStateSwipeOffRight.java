/*
 * Sends a bubble node off the right edge of the screen: entry points it rightward at speed 600,
 * and each update either moves it by velocity times globalTime or, once it has fully left, returns
 * "close".
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.graphics.PointF;
import android.graphics.RectF;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.utils.DeviceUtils;

public class BubbleNodeStateSwipeOffRight extends BubbleNodeStateImpl
{
    public BubbleNodeStateSwipeOffRight(SceneNode owner)
    {
        super(owner);
    }

    @Override
    public void enter()
    {
        owner().setDirection(new PointF(1, 0));
        owner().setSpeed(600f);

        resetSwipeState();
    }

    private void resetSwipeState()
    {
    }

    @Override
    public String update(final double globalTime, double nominalTimeStepFactor)
    {
        String stateResult = null;
        RectF screenBounds = DeviceUtils.screenbounds(owner().getContext());

        PointF currentPos = owner().position();
        PointF velocity = owner().velocity();
        float px = currentPos.x + (velocity.x * (float)globalTime);
        float py = currentPos.y + (velocity.y * (float)globalTime);
        float radius = owner().radius();

        // swipe off the right
        if(px + radius > screenBounds.right + (2f*radius))
        {
            // The test reduces to px > right + radius, so the circle's left edge has passed the
            // screen edge; with right 1080 and radius 50 it closes once px exceeds 1130, and that
            // last step is not applied.
            stateResult = "close";
        }
        else
        {
            owner().setPosition(new PointF(px, py));
        }

        return stateResult;
    }
}
