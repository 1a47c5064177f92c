/*
 * Holds a REST request whose verb is always DELETE, sent to the URL its factory builds.
 */
package com.google.orkut.client.api;

/**
 * A transaction to delete a community membership.
 */
public final class DeleteCommunityMembershipTx extends RESTTransaction {
  private final String url;

  private final String verb;

  /**
   * The only outside constructor, so callers cannot choose another verb.
   */
  DeleteCommunityMembershipTx(String url) {
    this(url, "DELETE");
  }

  private DeleteCommunityMembershipTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
