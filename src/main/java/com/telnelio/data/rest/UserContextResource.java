/*
 * Stores the identity and account details of a user as a droidparts Entity, one column per field,
 * with plain accessors and no logic of its own.
 */
package com.telnelio.data.rest;

import java.io.Serializable;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class UserContextResource extends Entity implements Serializable {

	private static final long serialVersionUID = 6150408537730648932L;
	
	@Column
	private String username;
	
	@Column
	private String accountKey;
	
	@Column
	private String accountName;
	
	@Column
	private String userKey;
	
	/**
	 * Boxed Boolean columns, so the flags can be null, and callers that test them directly would
	 * hit NullPointerException on unboxing.
	 */
	@Column
	private Boolean isActive;

	@Column
	private Boolean isExternal;
	
	@Column
	private String parentAccountKey;
	
	public String getParentAccountKey() {
		return parentAccountKey;
	}

	public void setParentAccountKey(String parentAccountKey) {
		this.parentAccountKey = parentAccountKey;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAccountKey() {
		return accountKey;
	}

	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	/**Whether the user is active*/
	public Boolean IsActive() {
		return isActive;
	}

	/**Whether the user is active*/
	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}	
	
	/**
	 * Returns the boxed field unchanged; like IsActive, it starts with a capital letter instead of
	 * using the usual get or is prefix.
	 */
	public Boolean IsExternal() {
		return isExternal;
	}

	public void setIsExternal(Boolean isExternal) {
		this.isExternal = isExternal;
	}
		
}
