/*
 * Builds a GET of the given user's communities by placing the id, unchanged, into the people path.
 */
package com.google.orkut.client.api;

/**
 * Creates requests for the communities a user belongs to.
 */
public final class CommunitiesRestTxFactory {

  /**
   * Returns a request to get the communities of a user.
   */
  public static GetCommunitiesRestTx getCommunitiesOf(String userId) {
    return new GetCommunitiesRestTx("https://www.googleapis.com/orkut/v2/people/" + userId
        + "/communities");
  }
}
