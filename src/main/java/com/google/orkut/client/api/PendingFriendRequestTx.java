package com.google.orkut.client.api;

import java.util.Vector;

import org.json.me.JSONObject;

/**
 * A transaction for getting the friend requests the logged in user has not answered yet.
 */
public final class PendingFriendRequestTx extends Transaction {
  private Vector<FriendRequestEntry> requests;

  PendingFriendRequestTx() {
    super("fr.g", "friendrequests.get");
    this.request.setUserId("@me").setGroupId("@friends");
  }

  /** 0 until a reply has been parsed. */
  public final int getPendingFriendRequestCount() {
    return requests == null ? 0 : requests.size();
  }

  public final FriendRequestEntry getPendingFriendRequest(int index) {
    return requests.get(index);
  }

  @Override
  protected final void setResponseData(JSONObject data) {
    requests = Util.forEachItemInList(data, "list", new Converter<FriendRequestEntry>() {
      @Override
      final FriendRequestEntry convert(JSONObject json) {
        return new FriendRequestEntry(json);
      }
    });
  }
}
