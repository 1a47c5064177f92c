/*
 * A RESTTransaction on a URL built by the caller that defaults to GET. The two-argument
 * constructor lets a factory in this package set another verb.
 */
package com.google.orkut.client.api;

/**
 * A transaction for the scraps of a user: read, post, hide or leave.
 */
public final class GetScrapsRestTx extends RESTTransaction {

  private final String url;

  private final String verb;

  GetScrapsRestTx(String url) {
    this(url, "GET");
  }

  /**
   * Package-visible so that factories can pick a verb other than the default GET.
   */
  GetScrapsRestTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
