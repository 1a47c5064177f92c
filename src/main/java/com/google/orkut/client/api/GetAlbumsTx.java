/*
 * Builds a call for one user's albums and turns the "list" items of the reply into Album objects.
 */
package com.google.orkut.client.api;

import java.util.Vector;

import org.json.me.JSONObject;

/**
 * A transaction for getting a list of Albums of a user or set of users.
 */
public final class GetAlbumsTx extends Transaction {
  private Vector<Album> albums;
  private int totalResults;

  GetAlbumsTx(String userId) {
    super("a.g", "albums.get");
    this.request.setUserId(userId).setGroupId("@self");
    // Asks for at most 100 albums in one call.
    this.request.setCount(100);
  }

  /**
   * Before a response arrives, albums is null and this throws; getAlbumCount returns 0 then.
   */
  public final Album getAlbum(int index) {
    return albums.get(index);
  }
  
  public final int getAlbumCount() {
    return albums == null ? 0 : albums.size();
  }

  @Override
  protected final void setResponseData(JSONObject data) {
    // optInt gives 0 when totalResults is absent.
    totalResults = data.optInt("totalResults");
    albums = Util.forEachItemInList(data, "list", new Converter<Album>() {
      @Override
      final Album convert(JSONObject json) {
        return new Album(json);
      }
    });
  }
}
