package com.google.orkut.client.api;

/** A transaction to get the list of {@link Badge}s of a Person */
public final class GetBadgesRestTx extends RESTTransaction {

  private final String url;

  private final String verb;

  /**
   * Public, unlike its sibling transactions, and always sends GET.
   */
  public GetBadgesRestTx(String url) {
    this(url, "GET");
  }

  private GetBadgesRestTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }

}
