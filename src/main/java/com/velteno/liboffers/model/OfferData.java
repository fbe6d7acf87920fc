/*
 * Pairs the list of offers with the single OfferConfig that governs them. Both start as an empty
 * list and a fresh config, so an instance built without those JSON keys still returns non-null
 * values.
 */
package com.velteno.liboffers.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OfferData implements Serializable
{
    private static final long serialVersionUID = -4897836351923843982L;

    private List<Offer> offers = new ArrayList<Offer>();
    private OfferConfig offerConfig = new OfferConfig();

    public String toString() {
        // A null or empty offer list takes the "none" branch. The two parts are separated by a
        // carriage return, and Arrays.toString renders every offer through its own toString.
        if (offers!= null && offers.size() != 0) {
            return "offerConfig: " + offerConfig.toString() + "\roffers: " + Arrays.toString(offers.toArray());
        }
        else {
            return "offerConfig: " + offerConfig.toString() + "\roffers: none";
        }
    }

    public List<Offer> getOffers() {
        return offers;
    }

    public void setOffers(List<Offer> offers) {
        this.offers = offers;
    }

    public OfferConfig getOfferConfig() {
        return offerConfig;
    }

    public void setOfferConfig(OfferConfig offerConfig) {
        this.offerConfig = offerConfig;
    }
}
