package com.google.orkut.client.api;

import org.json.me.JSONObject;

/**
 * A transaction to post an activity (title and body) to the logged in user's stream.
 */
public final class PostActivityTx extends Transaction {

  PostActivityTx(String title, String body) {
    super("ac.c", "activities.create");
    JSONObject activity = new JSONObject();
    Util.putJsonValue(activity, "title", title);
    Util.putJsonValue(activity, "body", body);
    this.request.setUserId("@me").setGroupId("@self").addParameter("activity", activity);
  }
}
