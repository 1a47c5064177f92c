package com.google.orkut.client.api;

/**
 * A transaction for getting a list of activities for a user or set of users.
 */
public final class GetActivitiesRestTx extends RESTTransaction {

  private final String url;

  private final String verb;

  GetActivitiesRestTx(String url) {
    this(url, "GET");
  }

  /**
   * Package-visible so that factories can pick a verb other than the default GET.
   */
  GetActivitiesRestTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
