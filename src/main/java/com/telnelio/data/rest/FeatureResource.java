package com.telnelio.data.rest;

import java.io.Serializable;

/**
 * A feature that is active for the account.
 */
public class FeatureResource implements Serializable {

	private static final long serialVersionUID = 5893440146036962093L;

	private String name;

	public String getName() {
		return name;
	}
}
