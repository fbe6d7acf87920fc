/*
 * A plain holder of twelve int skin values that crosses to the terms activity as an Intent extra.
 * uiConfigAsArrayList and uiConfigFromList undo each other, tied only by position.
 */
package com.velteno.libterms;

import java.util.ArrayList;

/**
 * The terms screen's skin: drawable resource ids and colour values. Zero leaves the layout's own
 * look. It travels to the activity as an integer list, in the order of the fields below.
 */
public class TermsUIConfig {
    /**
     * A new config has all twelve values at 0, so on its own it changes nothing on the screen.
     */
    public int linkButtonBackgroundImage;
    public int acceptButtonBackgroundImage;
    public int declineButtonBackgroundImage;
    public int ageEditTextBackgroundImage;
    public int ageEditTextColor;
    public int labelColor;
    public int linkButtonTextColor;
    public int acceptButtonTextColor;
    public int declineButtonTextColor;
    public int introTitleColor;
    public int introTextColor;
    public int activityBackgroundImage;

    /**
     * This order is the format both sides rely on: index 0 is linkButtonBackgroundImage and index
     * 11 is activityBackgroundImage. Changing it on one side only would swap values between views.
     */
    public ArrayList<Integer> uiConfigAsArrayList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(linkButtonBackgroundImage);
        list.add(acceptButtonBackgroundImage);
        list.add(declineButtonBackgroundImage);
        list.add(ageEditTextBackgroundImage);
        list.add(ageEditTextColor);
        list.add(labelColor);
        list.add(linkButtonTextColor);
        list.add(acceptButtonTextColor);
        list.add(declineButtonTextColor);
        list.add(introTitleColor);
        list.add(introTextColor);
        list.add(activityBackgroundImage);
        return list;
    }

    /**
     * @return the config a list from {@link #uiConfigAsArrayList()} holds, or null for a list
     * of another length
     */
    public static TermsUIConfig uiConfigFromList(ArrayList<Integer> list) {
        // This rejects a missing extra as well as a list of another length; an 11-element list
        // gives null rather than a partly filled config.
        if (list == null || list.size() != 12) {
            return null;
        }
        TermsUIConfig config = new TermsUIConfig();
        // Each value is unboxed, so a null element in a 12-element list throws
        // NullPointerException.
        config.linkButtonBackgroundImage = list.get(0);
        config.acceptButtonBackgroundImage = list.get(1);
        config.declineButtonBackgroundImage = list.get(2);
        config.ageEditTextBackgroundImage = list.get(3);
        config.ageEditTextColor = list.get(4);
        config.labelColor = list.get(5);
        config.linkButtonTextColor = list.get(6);
        config.acceptButtonTextColor = list.get(7);
        config.declineButtonTextColor = list.get(8);
        config.introTitleColor = list.get(9);
        config.introTextColor = list.get(10);
        config.activityBackgroundImage = list.get(11);
        return config;
    }
}
