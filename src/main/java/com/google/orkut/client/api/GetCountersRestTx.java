/*
 * A GET-only RESTTransaction on a URL built by the caller; the url and verb fields mirror the
 * arguments that are given to RESTTransaction.
 */
package com.google.orkut.client.api;

/**
 * A transaction for getting the counters (scraps, photos, ...) of a user.
 */
public final class GetCountersRestTx extends RESTTransaction {

  private final String url;

  private final String verb;

  /**
   * Always sent as GET; the private constructor keeps callers from choosing the verb.
   */
  GetCountersRestTx(String url) {
    this(url, "GET");
  }

  private GetCountersRestTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
