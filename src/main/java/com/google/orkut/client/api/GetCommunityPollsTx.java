/*
 * A RESTTransaction on a URL built by the caller that defaults to GET. Factories in this package
 * may use the two-argument constructor to choose another verb.
 */
package com.google.orkut.client.api;

/**
 * A transaction for the polls of a community: read the list or one poll, or vote.
 */
public final class GetCommunityPollsTx extends RESTTransaction {

  private final String url;

  private final String verb;

  GetCommunityPollsTx(String url) {
    this(url, "GET");
  }

  /**
   * Package-visible so that factories can pick a verb other than the default GET.
   */
  GetCommunityPollsTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
