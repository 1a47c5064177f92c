package com.google.orkut.client.api;

/** Creates requests to retreive the counters for a logged in user */
public final class CountersRestTxFactory {

  /**
   * Returns a request to get the counters of a user with the given ID.
   *
   * @param userId ID of the user.
   * @return request to fetch the user's counters.
   */
  public static GetCountersRestTx getCountersOf(final String userId) {
    // userId goes into the path unchanged. Passing "me" gives the same URL as getSelfCounters.
    String url = "https://www.googleapis.com/orkut/v2/people/" + userId + "/counters";
    return new GetCountersRestTx(url);
  }

  /** Returns a request to get the counters of the logged in user. */
  public static GetCountersRestTx getSelfCounters() {
    String url = "https://www.googleapis.com/orkut/v2/people/me/counters";
    return new GetCountersRestTx(url);
  }
}
