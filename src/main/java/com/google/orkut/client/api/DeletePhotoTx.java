package com.google.orkut.client.api;

/**
 * a transaction for deleting a photo for a user.
 */
public final class DeletePhotoTx extends Transaction {

  /**
   * The photo's owner id, album id and item id must be set, since together they address the item
   * to delete.
   */
  DeletePhotoTx(Photo photo) {
    super("m.d", "mediaitems.delete");
    this.request.setUserId(photo.getOwnerId());
    this.request.setGroupId("@self");
    this.request.addParameter("albumId", photo.getAlbumId());
    this.request.addParameter("mediaItemId", photo.getId());
  }
}
