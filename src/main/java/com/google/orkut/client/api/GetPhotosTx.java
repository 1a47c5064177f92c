/*
 * Asks mediaitems.get for the photos of one album of one owner, and builds a Photo for each item
 * of the reply's "list".
 */
package com.google.orkut.client.api;

import java.util.Vector;

import org.json.me.JSONObject;

/**
 * A transaction for getting the photos of an album.
 */
public final class GetPhotosTx extends Transaction {
  /**
   * Kept because each Photo is built with the owner and album of this request, not only from the
   * item's JSON.
   */
  private final String ownerId;

  private final String albumId;

  private Vector<Photo> photos;

  GetPhotosTx(String ownerId, String albumId) {
    super("m.g", "mediaitems.get");
    this.ownerId = ownerId;
    this.albumId = albumId;
    this.request.setUserId(ownerId).setGroupId("@self").setAlbumId(albumId);
  }

  /** Asks for all photos, up to the largest page the server gives. */
  public final GetPhotosTx setCount() {
    this.request.setCount(1000);
    return this;
  }

  /** 0 until a reply has been parsed. */
  public final int getPhotoCount() {
    return photos == null ? 0 : photos.size();
  }

  public final Photo getPhoto(int index) {
    // Valid only after a reply has been parsed; before that, photos is null and this call throws.
    return photos.get(index);
  }

  @Override
  protected final void setResponseData(JSONObject data) {
    photos = Util.forEachItemInList(data, "list", new Converter<Photo>() {
      @Override
      final Photo convert(JSONObject json) {
        return new Photo(json, ownerId, albumId);
      }
    });
  }
}
