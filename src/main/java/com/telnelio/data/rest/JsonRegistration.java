/*
 * Serializable carrier for one curriculum key, given through the constructor or set on the public
 * field.
 */
package com.telnelio.data.rest;

import java.io.Serializable;

public class JsonRegistration implements Serializable {
	private static final long serialVersionUID = -5514087707662697685L;
	
	public JsonRegistration() {
	}
	
	public JsonRegistration(String key){
		this.curriculumKey = key;
	}
	 
	public String curriculumKey;
	
}
