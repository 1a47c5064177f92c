/*
 * Models an album read from a JSON reply, together with the access control list that is sent back
 * on update. The constructor copies plain values out of the JSON. The owner, title, description
 * and ACL can then be changed through setters, and getJson writes only the title, description and
 * ACL, which is the part an update sends. AclEntry and AccessControlList mirror the server's ACL
 * objects in both directions: they are read from JSON and written back to it.
 */
package com.google.orkut.client.api;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

/**
 * A photo album. It keeps plain values only, so that it can be cached and passed in an Intent.
 */
public final class Album implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Who may do what with an album: an accessor (type, name, id) and a permission such as "read".
   * Accessor id 0 means selected friends, 1 friends and 3 everybody.
   */
  public static class AclEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String accessorType;

    private final String accessorName;

    private final String permission;

    private final String accessorId;

    public AclEntry(String accessorType, String accessorName, String permission,
        String accessorId) {
      this.accessorType = accessorType;
      this.accessorName = accessorName;
      this.permission = permission;
      this.accessorId = accessorId;
    }

    /**
     * Missing keys become empty strings, because optString without a default returns "".
     */
    AclEntry(JSONObject json) {
      this(json.optString("accessorType"), json.optString("accessorName"),
          json.optString("permission"), json.optString("accessorId"));
    }

    JSONObject getJson() {
      JSONObject json = new JSONObject();
      Util.putJsonValue(json, "accessorType", accessorType);
      Util.putJsonValue(json, "accessorName", accessorName);
      Util.putJsonValue(json, "permission", permission);
      Util.putJsonValue(json, "accessorId", accessorId);
      return json;
    }
  }

  /** The entries of an album's access control list. */
  public static class AccessControlList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<AclEntry> entries = new ArrayList<AclEntry>();

    public AccessControlList() {
    }

    /**
     * A missing "entries" array leaves the list empty, and items that are not JSON objects are
     * skipped instead of failing the whole album.
     */
    AccessControlList(JSONObject json) {
      JSONArray list = json.optJSONArray("entries");
      for (int i = 0; list != null && i < list.length(); i++) {
        JSONObject entry = list.optJSONObject(i);
        if (entry != null) {
          addAclEntry(new AclEntry(entry));
        }
      }
    }

    public void addAclEntry(AclEntry entry) {
      entries.add(entry);
    }

    /**
     * The "entries" key is written even when the list is empty.
     */
    JSONObject getJson() {
      JSONArray list = new JSONArray();
      for (AclEntry entry : entries) {
        list.put(entry.getJson());
      }
      JSONObject json = new JSONObject();
      Util.putJsonValue(json, "entries", list);
      return json;
    }
  }

  private final String id;

  /**
   * Not final, unlike id, so that setOwnerId can change it after parsing.
   */
  private String ownerId;

  private String title;

  private String description;

  private final String thumbnailUrl;

  private final int numPhotos;

  private AccessControlList accessControlList;

  Album(JSONObject json) {
    id = json.optString("id");
    ownerId = json.optString("ownerId");
    title = json.optString("title");
    description = json.optString("description");
    // With null as the default, an album without a thumbnail gives null here, while the other
    // string fields give "".
    thumbnailUrl = json.optString("thumbnailUrl", null);
    // optInt gives 0 when the count is missing.
    numPhotos = json.optInt("mediaItemCount");
    JSONObject acl = json.optJSONObject("accessControlList");
    // An album without an ACL keeps null here; getAccessorId then returns 0 and getJson leaves the
    // key out.
    accessControlList = acl == null ? null : new AccessControlList(acl);
  }

  public final String getId() {
    return id;
  }

  public final String getOwnerId() {
    return ownerId;
  }

  public final void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public final String getTitle() {
    return title;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(String description) {
    this.description = description;
  }

  public final String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public final int getNumPhotos() {
    return numPhotos;
  }

  /**
   * The accessor id of the first "read" entry of the access control list; 0 when there is none.
   */
  public final int getAccessorId() {
    // Only the first "read" entry counts, and later ones are never looked at, even when this
    // entry's id is not a number. Example: entries (write, "3") and (read, "1") give 1. A single
    // read entry with id "x" gives 0, the same as having no entry at all.
    if (accessControlList != null) {
      for (AclEntry entry : accessControlList.entries) {
        if ("read".equals(entry.permission)) {
          try {
            return Integer.parseInt(entry.accessorId);
          } catch (NumberFormatException e) {
            return 0;
          }
        }
      }
    }
    return 0;
  }

  public final void setAccessControlList(AccessControlList accessControlList) {
    this.accessControlList = accessControlList;
  }

  /** Title, description and access control list, as an update sends them. */
  final JSONObject getJson() {
    // The id, ownerId, thumbnail and photo count are not part of this object, so a change made
    // through setOwnerId is not carried by it.
    JSONObject json = new JSONObject();
    Util.putJsonValue(json, "title", title);
    Util.putJsonValue(json, "description", description);
    if (accessControlList != null) {
      Util.putJsonValue(json, "accessControlList", accessControlList.getJson());
    }
    return json;
  }
}
