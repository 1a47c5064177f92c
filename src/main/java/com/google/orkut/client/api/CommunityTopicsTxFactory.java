package com.google.orkut.client.api;

/**
 * Factory used to generate {@link Transaction} objects used to fetch a topic
 * belonged to a community.
 */
public final class CommunityTopicsTxFactory {

  /**
   * Returns a request to get a list of topics belonged to a community.
   *
   * @param communityId id of a community belonged to topics.
   * @return request to fetch topics of a community.
   */
  public static GetCommunityTopicsTx getCommunityTopics(String communityId, String pageToken) {
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/topics";

    // The base URL has no query string, so a page token starts it with '?'.
    if (pageToken == null) {
      return new GetCommunityTopicsTx(url);
    } else {
      return new GetCommunityTopicsTx(url + "?pageToken=" + pageToken);
    }
  }

  /**
   * Returns a request to insert a topic in a community
   */
  public static GetCommunityTopicsTx insertCommunityTopic(String communityId) {
    // The URL is the same as the topic listing; only the POST verb makes this an insert.
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/topics";

    return new GetCommunityTopicsTx(url, "POST");
  }
}
