/*
 * A RESTTransaction on a URL built by the caller that defaults to GET. The two-argument
 * constructor lets a factory in this package pass another verb.
 */
package com.google.orkut.client.api;

/**
 * A transaction for the messages of a community topic: read, post or delete.
 */
public final class GetCommunityMessagesTx extends RESTTransaction {

  private final String url;

  private final String verb;

  GetCommunityMessagesTx(String url) {
    this(url, "GET");
  }

  /**
   * Package-visible so that factories can pick a verb other than the default GET.
   */
  GetCommunityMessagesTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
