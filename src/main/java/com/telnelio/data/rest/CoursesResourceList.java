package com.telnelio.data.rest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Course Resource List that will be returned by rest api
 */
public class CoursesResourceList implements Serializable{

    /**
     * The items field has no initializer and stays null until setItems is called.
     */
    private static final long serialVersionUID = 2277588013451370342L;

    private ArrayList<CourseResource> items;

    public ArrayList<CourseResource> getItems() {
        return items;
    }

    public void setItems(ArrayList<CourseResource> items) {
        this.items = items;
    }
}
