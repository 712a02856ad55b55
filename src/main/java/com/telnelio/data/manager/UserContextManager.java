/*
 * Looks up stored UserContextResource rows through the DroidParts entity manager, filtering on
 * account, user, username and active-flag columns. Single-row lookups return the first match, and
 * list lookups return every match. Each query is built fresh per call, so the methods share no
 * state beyond the manager bound to this context.
 */
package com.telnelio.data.manager;

import android.content.Context;

import com.telnelio.data.rest.UserContextResource;

import java.util.ArrayList;

import org.droidparts.persist.sql.EntityManager;
import org.droidparts.persist.sql.stmt.Is;
import org.droidparts.persist.sql.stmt.Select;

public class UserContextManager extends EntityManager<UserContextResource>
{
	public UserContextManager(Context context)
	{
		super(UserContextResource.class, context);
	}
	
	public UserContextResource read(String parentAccountKey, String userKey)
	{
		Select<UserContextResource> query = select()
				.where("parentAccountKey", Is.EQUAL, parentAccountKey)
				.where("userKey", Is.EQUAL, userKey);
		
		// Counting first lets a missing key pair return null explicitly; when several rows match,
		// only the first is returned.
		if (query.count() > 0)
			return readFirst(query);
		else
			return null;
	}
	
	public UserContextResource readActive(String userKey, boolean isExternal)
	{
		Select<UserContextResource> query = select()
				.where("userKey", Is.EQUAL, userKey)
				.where("isExternal", Is.EQUAL, isExternal)
				.where("isActive", Is.EQUAL, 1);
		
		if (query.count() > 0)
			return readFirst(query);
		else
			return null;
	}
	
	public ArrayList<UserContextResource> readAllByUsername(String username)
	{
		Select<UserContextResource> query = select().where("username", Is.EQUAL, username);
		return readAll(query);
	}
	
	public UserContextResource readActiveByAccount(String accountKey)
	{
		Select<UserContextResource> query = select()
			.where("accountKey", Is.EQUAL, accountKey)
			.where("isActive", Is.EQUAL, 1);
		// Unlike read and readActive, there is no count check here, so an empty result is whatever
		// readFirst gives for no rows.
		return readFirst(query);
	}
	
	public ArrayList<UserContextResource> readAllActiveByUsername(String username)
	{
		Select<UserContextResource> query = select()
			.where("username", Is.EQUAL, username)
			.where("isActive", Is.EQUAL, 1);
		return readAll(query);
	}

}
