/*
 * Serializable wrapper around a list of QuestionHistoryResource items; the list stays null until
 * setItems is called.
 */
package com.telnelio.data.rest;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerHistoryResourceList implements Serializable {
    private static final long serialVersionUID = 7219860212887749828L;

    private ArrayList<QuestionHistoryResource> items;

    public ArrayList<QuestionHistoryResource> getItems() {
        return items;
    }

    public void setItems(ArrayList<QuestionHistoryResource> items) {
        this.items = items;
    }
}
