package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Graph user: an account's id, name and properties such as
 * gender.
 */
public class GraphUser {

	private final Map<String, Object> _properties = new HashMap<String, Object>();

	public GraphUser(String id, String name, String gender) {
		_properties.put("id", id);
		_properties.put("name", name);
		_properties.put("gender", gender);
	}

	public String getId() {
		return (String) _properties.get("id");
	}

	public String getName() {
		return (String) _properties.get("name");
	}

	public Object getProperty(String name) {
		return _properties.get(name);
	}
}
