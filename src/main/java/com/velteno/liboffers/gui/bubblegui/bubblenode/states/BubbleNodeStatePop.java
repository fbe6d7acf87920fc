/*
 * Plays a bubble's pop and starts activating its offer: on entry it spawns a one-particle emitter
 * at the owner's current position, rotation and scale, then broadcasts "activateoffer" with the
 * owner's hash code. On exit it broadcasts "offerActivationTransactionEnd", which lets every
 * floating bubble pop again. parseProperties must run before enter, because it builds the emitter
 * map that emitPopEmitter completes and passes to the scenegraph. update always returns null, so
 * this state requests no transition itself.
 */
package com.velteno.liboffers.gui.bubblegui.bubblenode.states;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.velteno.liboffers.gui.ui.scenegraph.SceneNode;
import com.velteno.liboffers.gui.ui.scenegraph.Scenegraph;
import com.velteno.liboffers.gui.ui.scenenodes.emitternode.EmitterNode;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.HashMap;

public class BubbleNodeStatePop extends BubbleNodeStateImpl {

    private HashMap<String, Object> emitterProperties;
    private String emitterClassName;
    private Offer offer;
    
    public BubbleNodeStatePop(SceneNode owner) {
        super(owner);
    }

    @Override
    public void parseProperties(HashMap<String, Object> properties) {

        emitterProperties = new HashMap<String, Object>(2);
        HashMap<String, Object> objectProperties = new HashMap<String, Object>(2);
        emitterClassName = (String) properties.get("emitterClassName");

        // Without an emitter class name no pop can be created, so parsing fails at once.
        if (emitterClassName == null || emitterClassName.length() == 0) {
            throw new IllegalStateException("Unable to obtain emitter class");
        }

        Object popSplashImage = properties.get("popSplashImage");
        if (popSplashImage != null && popSplashImage instanceof String) {
            objectProperties.put("image", popSplashImage);
        }
        // Set emitter particle properties
        objectProperties.put("identifier", "POP");
        // The single particle lasts 0.35 s, does not move, starts at 100 scaled by the device
        // content scale, and fades toward zero alpha.
        objectProperties.put("duration", 0.35f);
        objectProperties.put("speed", 0f);
        float contentScaleFactor = DeviceUtils.contentScaleFactor(owner().getContext());
        objectProperties.put("scaleX", 100.0f * contentScaleFactor);
        objectProperties.put("scaleY", 100.0f * contentScaleFactor);
        objectProperties.put("targetAlphaMult", 0f);
        objectProperties.put("scaleFactor", 1.03f);
        if (properties.containsKey("parentview")) {
            objectProperties.put("parentview", (ViewGroup) properties.get("parentview"));
        }
        // Set emitter properties
        emitterProperties.put("objectProperties", objectProperties);
        emitterProperties.put("duration", 2f);
        // A high emit rate with maximums of 1 makes the emitter release exactly one particle at
        // once; the emitter itself runs for 2 s.
        emitterProperties.put("numberOfObjectsToEmitPerSecond", 1000f);
        emitterProperties.put("maximumNumberOfObjectsActive", 1);
        emitterProperties.put("maximumNumberOfObjectsToEmit", 1);
        emitterProperties.put("diameter", owner().radius() * 2);
        emitterProperties.put("type", EmitterNode.EmitterType.ET_POINT);

    }

    @Override
    public void enter() {

        prepare();
        emitPopEmitter();
        sendActivateBroadcast();
    }

    private void prepare() {
        
    }

    private void emitPopEmitter() {
        // Placement is read at entry, so the splash appears where the bubble was when it popped.
        emitterProperties.put("position", owner().position());
        emitterProperties.put("rotation", owner().rotation());
        emitterProperties.put("scale", owner().scale());
        Scenegraph.getInstance().createNode(emitterClassName, true, emitterProperties, owner().getContext());
    }

    private void sendActivateBroadcast() {
        Intent activateintent = new Intent("activateoffer");
        // The hash code lets receivers tell which bubble is being activated.
        activateintent.putExtra("ownerhashcode", owner().hashCode());
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(activateintent);
    }

    private void sendActivationEnd() {
        Intent activateintent = new Intent("offerActivationTransactionEnd");
        activateintent.putExtra("ownerhashcode", owner().hashCode());
        LocalBroadcastManager.getInstance(owner().getContext()).sendBroadcast(activateintent);
    }

    @Override
    public String update(double timestep, double nominalTimestepFactor) {
        return null;
    }

    @Override
    public void exit() {
        // Ends the activation begun by the tap, so bubbles blocked by the matching begin broadcast
        // can pop again.
        sendActivationEnd();
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }
}
