/*
 * Builds a call for the logged-in user's friends whose method the caller picks, naming the other
 * person by id.
 */
package com.google.orkut.client.api;

/** transaction for sending or accepting friendship requests. */
public final class FriendRequestTx extends Transaction {

  FriendRequestTx(String method, String friendId) {
    super("fr", method);
    this.request.setUserId("@me").setGroupId("@friends");
    this.request.addParameter("personId", friendId);
  }

  /**
   * Returns this so the optional note can be chained.
   */
  public final FriendRequestTx setNote(String note) {
    this.request.addParameter("note", note);
    return this;
  }
}
