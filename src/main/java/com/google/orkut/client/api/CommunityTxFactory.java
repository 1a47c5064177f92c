package com.google.orkut.client.api;

import java.util.Locale;

/**
 * Creates {@link Transaction} that would fetch community details.
 */
public final class CommunityTxFactory {

  /**
   * Returns a request to get details of a {@link Community}.
   *
   * @param communityId id of a community whose detail is requested.
   * @return request to fetch the details of a community.
   */
  public static GetCommunityRestTx getCommunity(String communityId) {
    // Construct the request URL
    StringBuilder url = new StringBuilder();
    url.append("https://www.googleapis.com/orkut/v2/communities");
    url.append("/" + communityId);
    // The language comes from the device default locale when the request is built, e.g. "en".
    url.append("?hl=" + Locale.getDefault().getLanguage());
    return new GetCommunityRestTx(url.toString());
  }

}
