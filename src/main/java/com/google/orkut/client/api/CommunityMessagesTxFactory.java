package com.google.orkut.client.api;

/**
 * Factory used to generate {@link Transaction} objects used to fetch community
 * messages.
 */
public final class CommunityMessagesTxFactory {

  /**
   * Returns a request to retrieve a page of messages for a topic in a community
   */
  public static GetCommunityMessagesTx getCommunityMessages(String communityId, String topicId,
      String pageToken, String maxResults) {

    // maxResults always opens the query string, so a page token is appended with '&'.
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/topics/"
        + topicId + "/messages?maxResults=" + maxResults;

    if (pageToken == null) {
      return new GetCommunityMessagesTx(url);
    } else {
      return new GetCommunityMessagesTx(url + "&pageToken=" + pageToken);
    }
  }

  /**
   * This uses the same transaction type as reads; only the POST verb makes it an insert.
   */
  public static GetCommunityMessagesTx insertCommunityMessage(String communityId, String topicId) {

    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/topics/"
        + topicId + "/messages";
    return new GetCommunityMessagesTx(url, "POST");
  }

  /**
   * DELETE on the message URL. On success the adapter answers with a fixed placeholder JSON object
   * instead of the body.
   */
  public static GetCommunityMessagesTx deleteCommunityMessage(String communityId, String topicId,
      String messageId) {

    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId + "/topics/"
        + topicId + "/messages/" + messageId;
    return new GetCommunityMessagesTx(url, "DELETE");

  }
}
