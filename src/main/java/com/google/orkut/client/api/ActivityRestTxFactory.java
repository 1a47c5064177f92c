/*
 * Builds REST transactions on the orkut v2 people and activities URLs. Each method only joins the
 * given ids into a path and wraps that path in a transaction, which the caller then sends through
 * a REST batch.
 */
package com.google.orkut.client.api;

/**
 * Creates requests to read a user's activity stream and to delete an activity.
 */
public final class ActivityRestTxFactory {

  /**
   * Returns a request to get the first page of a user's activities.
   */
  public static GetActivitiesRestTx getActivitiesOf(String userId) {
    return new GetActivitiesRestTx("https://www.googleapis.com/orkut/v2/people/" + userId
        + "/activities/stream");
  }

  /**
   * Returns a request to get the page of a user's activities that the token names.
   */
  public static GetActivitiesRestTx getMoreActivitiesOf(String userId, String pageToken) {
    // The page token is appended to the query string as given, without encoding, so it must
    // already be safe to place in a URL.
    return new GetActivitiesRestTx("https://www.googleapis.com/orkut/v2/people/" + userId
        + "/activities/stream?pageToken=" + pageToken);
  }

  /**
   * Returns a request to delete an activity (an update or a scrap).
   */
  public static RESTTransaction deleteActivityById(String activityId) {
    // Reuses the activities transaction class with the DELETE verb, and returns it typed as the
    // base RESTTransaction.
    return new GetActivitiesRestTx("https://www.googleapis.com/orkut/v2/activities/"
        + activityId, "DELETE");
  }
}
