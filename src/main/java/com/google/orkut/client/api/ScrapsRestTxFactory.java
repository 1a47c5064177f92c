/*
 * Builds GetScrapsRestTx requests for the orkut v2 scrap endpoints by joining fixed URL prefixes
 * with the caller's ids. The write calls also pass an HTTP method name. Each static method returns
 * a fresh transaction and keeps no state, so the methods can be called in any order.
 */
package com.google.orkut.client.api;

import java.util.Locale;

public final class ScrapsRestTxFactory {

  public static GetScrapsRestTx getScrapsOf(String userId) {
    return new GetScrapsRestTx("https://www.googleapis.com/orkut/v2/people/"
        + userId + "/activities/scraps");
  }

  public static GetScrapsRestTx getMoreScrapsOf(
      String userId,
      String nextPageToken) {
        // The page token and the default locale's language are appended as given. For token abc
        // under an English locale, the query ends in ?pageToken=abc&maxResults=20&hl=en.
        return new GetScrapsRestTx("https://www.googleapis.com/orkut/v2/people/"
            + userId + "/activities/scraps?pageToken=" + nextPageToken
            + "&maxResults=20&hl=" + Locale.getDefault().getLanguage());
      }
  
  public static GetScrapsRestTx removeUserFromScrap(
      String activityId,
      String userId) {
      return new GetScrapsRestTx(
              "https://www.googleapis.com/orkut/v2/activities/" + activityId
                  + "/acl/" + userId,
              "DELETE");
    }
  
  public static GetScrapsRestTx updateScrapVisibility(
	      String activityId) {
	      return new GetScrapsRestTx(
	          "https://www.googleapis.com/orkut/v2/activities/" + activityId
	              + "/visibility",
	          "PUT");
	  }

  public static GetScrapsRestTx postShout() {
    return new GetScrapsRestTx("https://www.googleapis.com/orkut/v2/activities/scraps","POST");
  }
}
