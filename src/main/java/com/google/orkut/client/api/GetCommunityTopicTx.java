/*
 * A GET-only RESTTransaction on a URL built by the caller; url and verb repeat the values that are
 * handed to the superclass.
 */
package com.google.orkut.client.api;

/**
 * A transaction for getting one topic of a community.
 */
public final class GetCommunityTopicTx extends RESTTransaction {

  private final String url;

  private final String verb;

  /**
   * Always sent as GET; the private constructor keeps callers from choosing the verb.
   */
  GetCommunityTopicTx(String url) {
    this(url, "GET");
  }

  private GetCommunityTopicTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
