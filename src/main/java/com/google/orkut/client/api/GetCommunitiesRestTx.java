package com.google.orkut.client.api;

/**
 * A transaction for getting a list of community assosciated with the logged in user and passed as a
 * URL parameters
 *
 */
public final class GetCommunitiesRestTx extends RESTTransaction {

  private final String url;

  private final String verb;

  /**
   * Always sent as GET; the private constructor keeps callers from choosing the verb.
   */
  GetCommunitiesRestTx(String url) {
    this(url, "GET");
  }

  private GetCommunitiesRestTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }

}
