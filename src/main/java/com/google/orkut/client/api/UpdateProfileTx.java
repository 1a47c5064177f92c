/*
 * Builds a profile update for the current user. An empty person JSON object is attached at
 * construction, and setStatus writes the status field into that object and returns this for
 * chaining.
 */
package com.google.orkut.client.api;

import org.json.me.JSONObject;

public final class UpdateProfileTx extends Transaction {
	private final JSONObject person;

	UpdateProfileTx() {
		super("p.u", "people.update");
		person = new JSONObject();
		request.addParameter("person", person);
		request.setUserId("@me").setGroupId("@self");
	}

	public final UpdateProfileTx setStatus(String status) {
		Util.putJsonValue(person, "status", status);
		return this;
	}
}
