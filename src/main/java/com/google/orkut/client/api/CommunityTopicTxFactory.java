package com.google.orkut.client.api;

/**
 * Factory used to generate {@link Transaction} objects used to fetch community
 * topic.
 */
public final class CommunityTopicTxFactory {

  /**
   * Returns a request to retrieve a community topic
   */
  public static GetCommunityTopicTx getCommunityTopic(String communityId, String topicId) {

    // No query parameters are added. The community id and topic id alone address the topic.
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/topics/"
        + topicId;

    return new GetCommunityTopicTx(url);
  }
}
