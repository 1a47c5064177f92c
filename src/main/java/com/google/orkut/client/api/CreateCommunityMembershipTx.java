/*
 * Holds a REST request whose verb is always POST, sent to the URL its factory builds.
 */
package com.google.orkut.client.api;

/**
 * Creates a new community membership.
 */
public final class CreateCommunityMembershipTx extends RESTTransaction {

  private final String url;

  private final String verb;

  /**
   * The only outside constructor, fixing the verb.
   */
  CreateCommunityMembershipTx(String url) {
    this(url, "POST");
  }

  private CreateCommunityMembershipTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
