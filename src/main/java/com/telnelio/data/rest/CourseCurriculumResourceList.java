/*
 * Wraps the items array of a REST list response of course-curriculum records. Equality is defined
 * only by each item's position, key and curriculum key.
 */
package com.telnelio.data.rest;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Course Curriculum Resource List that will be returned by rest api
 */
public class CourseCurriculumResourceList implements Serializable {

    private static final long serialVersionUID = 3415455666464853857L;

    private ArrayList<CourseCurriculumResource> items;

    public ArrayList<CourseCurriculumResource> getItems() {
        return items;
    }

    public void setItems(ArrayList<CourseCurriculumResource> items) {
        this.items = items;
    }
    
    @Override
    public boolean equals(Object object) {
        
        // The instanceof test also rejects null, so a null argument returns false without a
        // separate check.
        if(!(object instanceof CourseCurriculumResourceList))
            return false;
        CourseCurriculumResourceList courseCurriculumResourceList = (CourseCurriculumResourceList) object;
        
        // When either list is null, the two are equal only if both are null; an empty list does
        // not equal a null one.
        if(items == null || courseCurriculumResourceList.getItems() == null)
            return items == courseCurriculumResourceList.getItems();
        if(courseCurriculumResourceList.getItems().size() != items.size())
            return false;
        
        // Items are matched index by index, so the same records in a different order are unequal.
        // Only key and curriculumKey are checked, and other fields may differ. For example, lists
        // [A, B] and [B, A] return false at index 0.
        for(int i = 0; i < items.size(); i++) {
            CourseCurriculumResource otherItem = courseCurriculumResourceList.getItems().get(i);
            CourseCurriculumResource item = items.get(i);
            if(!otherItem.getKey().equals(item.getKey()))
                return false;
            if(!otherItem.getCurriculumKey().equals(item.getCurriculumKey()))
                return false;
        }
        
        return true;
    }

    /**
     * Static accessor that returns the serialization version constant.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
