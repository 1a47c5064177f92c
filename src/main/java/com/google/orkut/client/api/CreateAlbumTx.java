/*
 * Builds a call that creates an album for the logged-in user from a title and description, and
 * turns the reply into an Album.
 */
package com.google.orkut.client.api;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A transaction to create an album of the logged in user.
 */
public final class CreateAlbumTx extends Transaction {
  private Album album;

  CreateAlbumTx(String title, String description) {
    super("a.c", "albums.create");
    this.request.setUserId("@me");
    this.request.setGroupId("@self");

    JSONObject album = new JSONObject();
    try {
      album.put("title", title);
      album.put("description", description);
    } catch (JSONException e) {
      throw new RuntimeException("could not add fields to a json object");
    }

    this.request.addParameter("album", album);
  }

  /**
   * Null until setResponseData has run.
   */
  public final Album getAlbum() {
    return album;
  }

  @Override
  protected final void setResponseData(JSONObject data) {
    album = new Album(data);
    album.setOwnerId("@me");
    try {
      // Title and description are copied from the request's own album parameter, not from the
      // reply; if either key is missing, the error is only printed and the album keeps what the
      // reply gave.
      JSONObject albumData = request.getParameters().getJSONObject("album");
      album.setTitle(albumData.getString("title"));
      album.setDescription(albumData.getString("description"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
