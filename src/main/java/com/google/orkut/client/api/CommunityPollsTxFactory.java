package com.google.orkut.client.api;

/**
 * Factory used to generate {@link Transaction} objects used to fetch a community
 * polls.
 */
public final class CommunityPollsTxFactory {

  /**
   * Returns a request to get a list of polls
   *
   * @param communityId id of a community.
   * @return request to fetch polls belonged to a community.
   */
  public static GetCommunityPollsTx getCommunityPolls(String communityId, String token) {
    // Pages of 10 polls are requested. Because maxResults opens the query string, a token is
    // appended with '&'.
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/polls"
        + "?maxResults=10";
    if (token == null) {
      return new GetCommunityPollsTx(url);
    } else {
      return new GetCommunityPollsTx(url + "&pageToken=" + token);
    }
  }

  /**
   * Returns a request to get a single poll
   *
   * @param communityId id of a community.
   * @param pollId id of a poll belonged to a community.
   * @return request to fetch a poll.
   */
  public static GetCommunityPollsTx getCommunityPoll(String communityId, String pollId) {
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/polls/"
        + pollId;
    return new GetCommunityPollsTx(url);
  }

  /**
   * Returns a request to vote for a poll
   */
  public static GetCommunityPollsTx voteCommunityPoll(String communityId, String pollId) {
    // A vote is a POST to the poll's votes sub-path. It uses the same transaction type as the poll
    // reads.
    String votesPath = "/votes";

    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/polls/"
        + pollId + votesPath;

    return new GetCommunityPollsTx(url, "POST");
  }
}
