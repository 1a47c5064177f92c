package com.google.orkut.client.api;

/**
 * Creates transactions that read, upload, change and delete photos.
 */
public final class PhotosTxFactory {

  public static GetPhotosTx getPhotos(String ownerId, String albumId) {
    return new GetPhotosTx(ownerId, albumId);
  }

  public static UpdatePhotoTx updatePhoto(Photo photo) {
    return new UpdatePhotoTx(photo);
  }

  /**
   * Throws {@link OrkutAdapterException} when there is no photo to delete.
   */
  public static DeletePhotoTx deletePhoto(Photo photo) {
    if (photo == null) {
      throw new OrkutAdapterException("No photo to delete.", null);
    }
    return new DeletePhotoTx(photo);
  }

  /**
   * Uploads the image bytes of the given type (such as "jpg") with a title into an album of the
   * logged in user.
   */
  public static UploadPhotoTx uploadPhoto(String albumId, byte[] image, String type,
      String title) {
    return new UploadPhotoTx(albumId, image, type, title);
  }
}
