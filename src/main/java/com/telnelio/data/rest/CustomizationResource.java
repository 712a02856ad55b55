package com.telnelio.data.rest;

import java.io.Serializable;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

/**
 * A customization of a course, such as its image or the account that owns it.
 */
public class CustomizationResource extends Entity implements Serializable {

	private static final long serialVersionUID = -1460431366170960812L;

	@Column(nullable = true)
	private String name;
	@Column(nullable = true)
	private String resourceType;
	@Column(nullable = true)
	private String imageUri;
	@Column(nullable = true)
	private String accountKey;

	public String getName() {
		return name;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getImageUri() {
		return imageUri;
	}

	public String getAccountKey() {
		return accountKey;
	}
}
