/*
 * Static constructors for friend transactions; each call creates a new transaction for the caller
 * to put in a JSON-RPC batch.
 */
package com.google.orkut.client.api;

/**
 * Creates transactions about friends: the friend list, birthdays and friend requests.
 */
public final class FriendTxFactory {

  public static BirthdayNotificationTx getBirthdayNotification() {
    return new BirthdayNotificationTx();
  }

  public static PendingFriendRequestTx getPendingFriendRequest() {
    return new PendingFriendRequestTx();
  }

  public static GetFriendTx getFriendsOf(String userId) {
    return new GetFriendTx(userId);
  }

  public static FriendRequestTx sendFriendRequest(String userId) {
    // Sending, accepting and rejecting a request all use FriendRequestTx and differ only in the
    // RPC method name passed here.
    return new FriendRequestTx("friendrequests.create", userId);
  }

  public static FriendRequestTx acceptFriendRequest(String userId) {
    return new FriendRequestTx("friendrequests.accept", userId);
  }

  public static FriendRequestTx rejectFriendRequest(String userId) {
    return new FriendRequestTx("friendrequests.reject", userId);
  }
}
