/*
 * Thin static constructors for album transactions; each call returns a new transaction that the
 * caller adds to a JSON-RPC batch.
 */
package com.google.orkut.client.api;

/**
 * Creates transactions that read, create and change photo albums.
 */
public final class AlbumsTxFactory {

  public static GetAlbumsTx getAlbumsOf(String userId) {
    return new GetAlbumsTx(userId);
  }

  public static CreateAlbumTx createAlbum(String title, String description) {
    return new CreateAlbumTx(title, description);
  }

  /**
   * Sends the album's title, description and access control list.
   */
  public static UpdateAlbumTx updateAlbum(Album album) {
    return new UpdateAlbumTx(album);
  }

  /**
   * Lets the logged in user's friends (accessor id "1") see the album.
   */
  public static UpdateAlbumShareTx shareAlbumWithFriends(Album album) {
    // The accessor id is passed as the string "1"; which entries get written is decided by
    // UpdateAlbumShareTx.
    return new UpdateAlbumShareTx(album, "1");
  }
}
