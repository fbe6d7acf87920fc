/*
 * A terminal bubble state whose only work is one local broadcast on entry; the hash code in it
 * tags which bubble the receivers should act on.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;

/**
 * Close state, the end of a bubble that was swiped or faded off. On entry it broadcasts
 * "closeoffer" for its owner; the owner then reports the close and leaves the scene. It never
 * changes state.
 */
public class BubbleNodeStateClose extends BubbleNodeStateImpl {

    public BubbleNodeStateClose(SceneNode owner) {
        super(owner);
    }

    @Override
    public void enter() {
        Intent intent = new Intent("closeoffer");
        intent.putExtra("ownerhashcode", owner().hashCode());
        // A local broadcast keeps the intent inside the app's own process.
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(intent);
    }
}
