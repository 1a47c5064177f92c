package com.google.orkut.client.api;

/**
 * A transaction for getting a list of Comments for an activity.
 */
public final class GetCommentsRestTx extends RESTTransaction {

  private final String url;

  private final String verb;

  GetCommentsRestTx(String url) {
    this(url, "GET");
  }

  /**
   * Package-visible so that factories can pick a verb other than GET.
   */
  GetCommentsRestTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
