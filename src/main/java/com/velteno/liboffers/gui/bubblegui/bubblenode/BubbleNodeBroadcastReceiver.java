/*
 * Forwards four local broadcast actions to the one bubble node it was built for. The constructor
 * registers for them on the app's LocalBroadcastManager, onReceive routes each action name to the
 * matching node method, and shutdown unregisters and drops the node so later deliveries are
 * ignored.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BubbleNodeBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Volatile so the null written by shutdown is seen by the check at the top of onReceive.
	 */
	private volatile BubbleNode bubbleNode;
	private Context context;
	public BubbleNodeBroadcastReceiver(BubbleNode node, Context ctx) {
		this.bubbleNode = node;
		this.context = ctx;
		// All four filters register this same receiver object, so the single unregisterReceiver
		// call in shutdown removes every one of them.
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("activateoffer"));
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("closeoffer"));
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("removenode"));
		LocalBroadcastManager.getInstance(this.context).registerReceiver(this, new IntentFilter("offerreleased"));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        // don't process any notifications if the node is null
        if(bubbleNode == null) {
            return;
        }

		String action = intent.getAction();
		if(action.equals("activateoffer")) {
			bubbleNode.activateOffer(intent);
		} else if(action.equals("closeoffer")) {
			bubbleNode.closeOffer(intent);
		} else if(action.equals("removenode")) {
			bubbleNode.removeNode(intent);
		} else if(action.equals("offerreleased")) {
			bubbleNode.offerReleased(intent);
		}
	}

	public void shutdown() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        bubbleNode = null;        
    }
}
