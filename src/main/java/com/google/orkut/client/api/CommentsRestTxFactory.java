/*
 * Builds REST transactions on an activity's comments URL and on a single comment's URL. Reading
 * and posting use the same path and differ only in the verb.
 */
package com.google.orkut.client.api;

/**
 * Creates requests for the comments of an activity.
 */
public final class CommentsRestTxFactory {

  /**
   * Returns a request to get the comments of an activity.
   */
  public static GetCommentsRestTx getCommentsForActivity(String activityId) {
    return new GetCommentsRestTx("https://www.googleapis.com/orkut/v2/activities/" + activityId
        + "/comments");
  }

  /**
   * Returns a request to post a comment on an activity; the comment is the request content.
   */
  public static GetCommentsRestTx postCommentOnActivity(String activityId) {
    return new GetCommentsRestTx("https://www.googleapis.com/orkut/v2/activities/" + activityId
        + "/comments", "POST");
  }

  /**
   * Returns a request to delete a comment.
   */
  public static RESTTransaction deleteCommentById(String commentId) {
    // Deletion goes to the top-level comments path, not the activity path, and the result is typed
    // as the base RESTTransaction.
    return new GetCommentsRestTx("https://www.googleapis.com/orkut/v2/comments/" + commentId,
        "DELETE");
  }
}
