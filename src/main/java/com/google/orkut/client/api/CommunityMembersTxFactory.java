package com.google.orkut.client.api;

/**
 * Factory used to generate {@link Transaction} objects used to fetch community members and its
 * attributes.
 */
public final class CommunityMembersTxFactory {

  /**
   * Returns a request to fetch community members with an optional continuation token.
   */
  public static GetCommunityMembersTx getCommunityMembers(String communityId,
      String pageToken) {
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId
        + "/members";

    // A null pageToken requests the first page. Otherwise the token becomes the first query
    // parameter, so it starts with '?'.
    if (pageToken == null) {
      return new GetCommunityMembersTx(url);
    } else {
      return new GetCommunityMembersTx(url + "?pageToken=" + pageToken);
    }
  }

  public static GetCommunityMembersTx getFriendsInCommunity(String communityId, String token) {
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId
        + "/members?friendsOnly=true&maxResults=1000";

    // The base URL already carries friendsOnly and maxResults, so a page token is joined with '&'.
    if (token == null) {
      return new GetCommunityMembersTx(url);
    } else {
      return new GetCommunityMembersTx(url + "&pageToken=" + token);
    }
  }
}
