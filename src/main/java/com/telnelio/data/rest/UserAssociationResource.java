/*
 * Serializable wrapper that carries a single DisplayCurriculumResource, reached through a plain
 * getter and setter and created with an empty no-argument constructor.
 */
package com.telnelio.data.rest;

import java.io.Serializable;

public class UserAssociationResource implements Serializable {

	private static final long serialVersionUID = 7440524930490230110L;
	
	private DisplayCurriculumResource displayCurriculum;
	
	public UserAssociationResource() {		
	}	
	
	public DisplayCurriculumResource getDisplayCurriculum() {
		return displayCurriculum;
	}

	public void setDisplayCurriculum(DisplayCurriculumResource displayCurriculum) {
		this.displayCurriculum = displayCurriculum;
	}	
}
