package com.google.orkut.client.api;

import org.json.me.JSONObject;

/**
 * A public class that represents a friend's profile and the message that the
 * friend may have left when requesting for friendship with the viewer.
 */
public final class FriendRequestEntry {

  private final String message;

  private final String userId;

  private final OrkutPerson userProfile;

  /**
   * fromUserId and fromUserProfile are read through the required-field helpers. An absent body
   * yields optString's default rather than null.
   */
  public FriendRequestEntry(JSONObject friendRequest) {
    userId = Util.JSONUtil.getRequiredStringField("fromUserId", friendRequest);
    // message is optional.
    message = friendRequest.optString("body");
    JSONObject friendProfile = Util.JSONUtil.getRequiredJSONObjectField("fromUserProfile",
        friendRequest);
    userProfile = new OrkutPerson(friendProfile);
  }

  public final String getMessage() {
    return message;
  }

  public final String getUserId() {
    return userId;
  }

  public final OrkutPerson getUserProfile() {
    return userProfile;
  }
}
