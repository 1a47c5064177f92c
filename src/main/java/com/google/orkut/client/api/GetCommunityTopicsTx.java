/*
 * A RESTTransaction on a URL built by the caller that defaults to GET. Factories in this package
 * may pass another verb through the two-argument constructor.
 */
package com.google.orkut.client.api;

/**
 * A transaction for the topics of a community: read the list or create one.
 */
public final class GetCommunityTopicsTx extends RESTTransaction {

  private final String url;

  private final String verb;

  GetCommunityTopicsTx(String url) {
    this(url, "GET");
  }

  /**
   * Package-visible so that factories can pick a verb other than the default GET.
   */
  GetCommunityTopicsTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
