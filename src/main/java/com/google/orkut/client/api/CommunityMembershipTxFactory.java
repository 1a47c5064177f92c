package com.google.orkut.client.api;

/**
 * Creates requests to retrieve a community's membership for a logged in user.
 */
public final class CommunityMembershipTxFactory {

  /**
   * Returns a request to get a community membership for a single person.
   *
   * @param communityId id of a community whose membership is requested.
   * @return request to fetch a community membership for a logged in user.
   */
  public static GetCommunityMembershipTx getCommunityMembershipTx(String communityId) {
    // Get, join and leave all use this same /members/me URL. Only the transaction type, and so the
    // HTTP verb it sends, tells them apart.
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId
        + "/members/me";
    return new GetCommunityMembershipTx(url);
  }

  /**
   * Returns a request to create a community membership for a single person.
   *
   * @param communityId id of a community to create a membership.
   * @return request to create a community membership for a logged in user.
   */
  public static CreateCommunityMembershipTx createCommunityMembershipTx(String communityId) {
    // The URL is the same as for the get request; CreateCommunityMembershipTx always sends it as
    // POST.
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId
        + "/members/me";
    return new CreateCommunityMembershipTx(url);
  }

  /**
   * Returns a request to delete a community membership for a single person. i.e. to leave a
   * community.
   *
   * @param communityId id of a community to delete a membership.
   * @return request to delete a community membership for a logged in user.
   */
  public static DeleteCommunityMembershipTx deleteCommunityMembershipTx(String communityId) {
    // The URL is the same again; DeleteCommunityMembershipTx always sends it as DELETE.
    String url = "https://www.googleapis.com/orkut/v2/communities/" + communityId
        + "/members/me";
    return new DeleteCommunityMembershipTx(url);
  }

}
