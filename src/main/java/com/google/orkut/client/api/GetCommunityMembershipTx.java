/*
 * A GET-only RESTTransaction on a URL built by the caller; the url and verb fields hold the same
 * values that are passed to RESTTransaction.
 */
package com.google.orkut.client.api;

/**
 * A transaction for getting the logged in user's membership of a community.
 */
public final class GetCommunityMembershipTx extends RESTTransaction {

  private final String url;

  private final String verb;

  /**
   * Always sent as GET; the private constructor keeps callers from choosing the verb.
   */
  GetCommunityMembershipTx(String url) {
    this(url, "GET");
  }

  private GetCommunityMembershipTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
