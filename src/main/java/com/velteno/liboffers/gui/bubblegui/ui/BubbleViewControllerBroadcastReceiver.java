/*
 * Bridges local broadcasts to a BubbleViewController. The constructor registers for
 * "offerreleased", "closeoffer" and "activateoffer". onReceive() forwards a release to
 * offerReleased() and both closing and activating to offerReleased's counterpart offerRemoved(),
 * and shutdown() unregisters the receiver from all three.
 */
package com.velteno.liboffers.gui.bubblegui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BubbleViewControllerBroadcastReceiver extends BroadcastReceiver
{
    private BubbleViewController viewController;
    private Context context;

    public BubbleViewControllerBroadcastReceiver(BubbleViewController viewController, Context context)
    {
        this.viewController = viewController;
        this.context = context;
        // Registration happens as soon as the object is built, so deliveries continue until
        // shutdown() is called.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("offerreleased"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("closeoffer"));
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter("activateoffer"));

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action.equals("offerreleased"))
        {
            viewController.offerReleased(intent);
        }
        else if(action.equals("activateoffer"))
        {
            // Activation is treated like closing, so either one lowers the controller's active
            // offer count.
            viewController.offerRemoved(intent);
        }
        else if(action.equals("closeoffer"))
        {
            viewController.offerRemoved(intent);
        }
    }

    public void shutdown()
    {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        viewController = null;
    }
}
