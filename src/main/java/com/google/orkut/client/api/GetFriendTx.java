/*
 * Asks people.get for a user's friends, optionally limited to chosen fields and a count. Each item
 * of the reply's "list" becomes an OrkutPerson.
 */
package com.google.orkut.client.api;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

/**
 * A transaction for getting the friends of a user.
 */
public final class GetFriendTx extends Transaction {
  /**
   * The constructor registers this array object as the fields parameter. alsoGetName and
   * alsoGetThumbnailUrl later append to that same object.
   */
  private final JSONArray fields = new JSONArray();

  private Vector<OrkutPerson> friends;

  GetFriendTx(String userId) {
    super("f.g", "people.get");
    this.request.setUserId(userId).setGroupId("@friends");
    this.request.addParameter("fields", fields);
  }

  /** Asks for all friends, up to the largest page the server gives. */
  public final GetFriendTx setCount() {
    this.request.setCount(1000);
    return this;
  }

  public final GetFriendTx alsoGetName() {
    fields.put("name");
    return this;
  }

  public final GetFriendTx alsoGetThumbnailUrl() {
    fields.put("thumbnailUrl");
    return this;
  }

  /** 0 until a reply has been parsed. */
  public final int getFriendsCount() {
    return friends == null ? 0 : friends.size();
  }

  public final OrkutPerson getFriend(int index) {
    // Valid only after a reply has been parsed; before that, friends is null and this call throws.
    return friends.get(index);
  }

  @Override
  protected final void setResponseData(JSONObject data) {
    friends = Util.forEachItemInList(data, "list", new Converter<OrkutPerson>() {
      @Override
      final OrkutPerson convert(JSONObject json) {
        return new OrkutPerson(json);
      }
    });
  }
}
