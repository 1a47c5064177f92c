/*
 * A RESTTransaction whose URL the caller supplies and whose verb is fixed at GET; the url and verb
 * fields keep copies of what the superclass receives.
 */
package com.google.orkut.client.api;

/**
 * A transaction for getting a page of the members of a community.
 */
public final class GetCommunityMembersTx extends RESTTransaction {

  private final String url;

  private final String verb;

  /**
   * Always sent as GET; the private constructor keeps callers from choosing the verb.
   */
  GetCommunityMembersTx(String url) {
    this(url, "GET");
  }

  private GetCommunityMembersTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
