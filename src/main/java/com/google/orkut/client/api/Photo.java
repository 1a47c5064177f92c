package com.google.orkut.client.api;

import java.io.Serializable;

import org.json.me.JSONObject;

/**
 * A photo (media item) of an album. It keeps plain values only, so that it can be cached.
 */
public final class Photo implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String id;

  private final String albumId;

  private final String ownerId;

  private String title;

  private final String url;

  private final String thumbnailUrl;

  private final int commentCount;

  private final String activityId;

  /**
   * Owner and album come from the reply, else from the request that listed the photo.
   */
  Photo(JSONObject json, String ownerId, String albumId) {
    id = json.optString("id");
    this.albumId = json.optString("albumId", albumId);
    this.ownerId = json.optString("ownerId", ownerId);
    title = json.optString("title");
    url = json.optString("url");
    thumbnailUrl = json.optString("thumbnailUrl", null);
    commentCount = json.optInt("numComments");
    activityId = json.optString("activityId");
  }

  public final String getId() {
    return id;
  }

  public final String getAlbumId() {
    return albumId;
  }

  public final String getOwnerId() {
    return ownerId;
  }

  public final String getTitle() {
    return title;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getUrl() {
    return url;
  }

  public final String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public final int getCommentCount() {
    return commentCount;
  }

  /** The id of the activity whose REST comments are this photo's comments. */
  public final String getActivityId() {
    return activityId;
  }

  /** The fields an update sends. */
  final JSONObject getJson() {
    JSONObject json = new JSONObject();
    Util.putJsonValue(json, "id", id);
    Util.putJsonValue(json, "title", title);
    return json;
  }
}
