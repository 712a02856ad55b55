package com.telnelio.data.rest;

import java.io.Serializable;

/**
 * The user's details and single sign-on key, posted to the web module player.
 */
public class SSOKeyResource implements Serializable {

	private static final long serialVersionUID = -7270330398413535167L;

	private String firstName;
	private String lastName;
	private String emailAddress;
	private String ssoId;

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getSsoId() {
		return ssoId;
	}
}
