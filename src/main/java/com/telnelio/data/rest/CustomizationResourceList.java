/*
 * Wraps the items array of a REST list response of customization records. It has one getter and
 * setter pair and keeps the default identity-based equals.
 */
package com.telnelio.data.rest;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomizationResourceList implements Serializable {

    private static final long serialVersionUID = 2277588013451370342L;

    private ArrayList<CustomizationResource> items;

    public ArrayList<CustomizationResource> getItems() {
        return items;
    }

    public void setItems(ArrayList<CustomizationResource> items) {
        this.items = items;
    }
}
