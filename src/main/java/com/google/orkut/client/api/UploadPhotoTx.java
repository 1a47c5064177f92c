package com.google.orkut.client.api;

import android.util.Base64;

import org.json.me.JSONObject;

/**
 * A transaction to upload a photo into an album of the logged in user. The image bytes travel
 * base64-encoded in the "image" parameter.
 */
public final class UploadPhotoTx extends Transaction {

  UploadPhotoTx(String albumId, byte[] image, String type, String title) {
    super("m.c", "mediaitems.create");
    JSONObject mediaItem = new JSONObject();
    Util.putJsonValue(mediaItem, "title", title);
    Util.putJsonValue(mediaItem, "type", "image");
    // "jpg" is sent as the MIME subtype "jpeg".
    Util.putJsonValue(mediaItem, "mimeType",
        "image/" + ("jpg".equalsIgnoreCase(type) ? "jpeg" : type));
    this.request.setUserId("@me").setGroupId("@self").setAlbumId(albumId)
        .addParameter("mediaItem", mediaItem)
        .addParameter("image", Base64.encodeToString(image, Base64.NO_WRAP));
  }
}
