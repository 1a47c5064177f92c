package com.google.orkut.client.api;

/**
 * Creates transactions that read and change profiles.
 */
public final class ProfileTxFactory {

  public static GetProfileTx getProfileOf(String userId) {
    return new GetProfileTx(userId);
  }

  /**
   * Changes the logged in user's profile; set the new values on the returned transaction.
   */
  public static UpdateProfileTx updateSelfProfile() {
    return new UpdateProfileTx();
  }
}
