/*
 * Passes the owner, album, photo and text straight to a new WritePhotoCommentsTx, which the caller
 * then adds to a batch.
 */
package com.google.orkut.client.api;

/**
 * Creates transactions that write comments on photos.
 */
public final class CommentsTxFactory {

  public static WritePhotoCommentsTx writePhotoComments(String ownerId, String albumId,
      String photoId, String text) {
    return new WritePhotoCommentsTx(ownerId, albumId, photoId, text);
  }
}
