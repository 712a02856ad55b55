/*
 * Serializable holder for a list of FeatureResource items; the list stays null until setItems is
 * called.
 */
package com.telnelio.data.rest;

import java.io.Serializable;
import java.util.ArrayList;

public class FeaturesResourceList implements Serializable {


    private ArrayList<FeatureResource> items;

    public ArrayList<FeatureResource> getItems() {
        return items;
    }

    public void setItems(ArrayList<FeatureResource> items) {
        this.items = items;
    }

}
