/*
 * Stand-in for the social network's JSON-RPC endpoint /social/rpc (part of standin.StandInServer): a batch
 * of {method, id, params} answered with {id, data} or {id, error: {code, message}} per transaction, for the
 * methods the app's client library sends (people, friend requests, birthdays, albums, photos, photo
 * comments, activities).
 */
package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Rpc {
  private final Store s;
  private final JSONObject me;
  private final String meId;

  Rpc(Store store, JSONObject viewer) throws Exception {
    this.s = store;
    this.me = viewer;
    this.meId = viewer.getString("id");
  }

  /** Answers a batch: one reply per transaction. */
  JSONArray answer(String body) throws Exception {
    JSONArray request = new JSONArray(body);
    JSONArray replies = new JSONArray();
    for (int i = 0; i < request.length(); i++) {
      replies.put(one(request.getJSONObject(i)));
    }
    return replies;
  }

  private JSONObject one(JSONObject tx) throws Exception {
    JSONObject reply = Store.obj("id", tx.opt("id"));
    try {
      JSONObject p = tx.optJSONObject("params");
      reply.put("data", call(tx.getString("method"), p == null ? new JSONObject() : p));
    } catch (Store.Status e) {
      reply.put("error", Store.obj("code", e.code, "message", e.getMessage()));
    }
    return reply;
  }

  private JSONObject call(String method, JSONObject p) throws Exception {
    JSONObject user = s.user(p.optString("userId", "@me"), me);
    String userId = user.getString("id");
    if (method.equals("people.get")) {
      // Every groupId but @friends yields the single person, as @self would; OpenSocial's @all,
      // which returns a collection, is not told apart here.
      if (!p.optString("groupId").equals("@friends")) {
        return s.rpcPerson(user);
      }
      List<JSONObject> friends = s.friendsOf(userId);
      // Always starts at the first friend: startIndex is ignored, whereas OpenSocial pages
      // collections with it.
      return collection(friends.subList(0, Math.min(friends.size(), p.optInt("count", 1000))), true);
    } else if (method.equals("people.update")) {
      me.put("status", p.getJSONObject("person").getString("status"));
      return s.rpcPerson(me);
    } else if (method.equals("friendrequests.get")) {
      List<JSONObject> l = new ArrayList<JSONObject>();
      for (JSONObject r : Store.list(s.db, "requests")) {
        if (r.getString("to").equals(meId)) {
          l.add(Store.obj("fromUserId", r.getString("from"), "body", r.optString("body"),
              "fromUserProfile", s.rpcPerson(s.person(r.getString("from")))));
        }
      }
      return collection(l, false);
    } else if (method.startsWith("friendrequests.")) {
      return friendRequest(method, s.user(p.getString("personId"), me).getString("id"), p.optString("note"));
    } else if (method.equals("birthdaynotifications.get")) {
      return birthdays();
    } else if (method.startsWith("albums.") || method.equals("aclentries.create")) {
      return albums(method, user, p);
    } else if (method.startsWith("mediaitems.") || method.equals("comments.create")) {
      return photos(method, user, p);
    } else if (method.equals("activities.create")) {
      JSONObject a = p.getJSONObject("activity");
      JSONObject activity = Store.obj("id", s.newId("a"), "actor", meId, "published", Store.now(),
          "title", a.optString("title"), "content", a.optString("body"), "access", new JSONArray().put("allFriends"));
      Store.array(s.db, "activities").put(activity);
      return s.activityJson(activity);
    }
    throw Store.fail(501, "no method " + method);
  }

  private JSONObject friendRequest(String method, String other, String note) throws Exception {
    JSONArray requests = Store.array(s.db, "requests");
    JSONObject incoming = null;
    for (JSONObject r : Store.list(s.db, "requests")) {
      if (r.getString("from").equals(other) && r.getString("to").equals(meId)) {
        incoming = r;
      }
    }
    if (method.equals("friendrequests.create")) {
      if (other.equals(meId) || s.friends(meId, other)) {
        throw Store.fail(400, "already friends");
      }
      requests.put(Store.obj("from", meId, "to", other, "body", note));
    } else if (incoming == null) {
      throw Store.fail(404, "no request from " + other);
    } else if (method.equals("friendrequests.accept")) {
      Store.remove(requests, incoming);
      Store.array(s.db, "friends").put(new JSONArray().put(meId).put(other));
    } else if (method.equals("friendrequests.reject")) {
      Store.remove(requests, incoming);
    } else {
      throw Store.fail(501, "no method " + method);
    }
    return new JSONObject();
  }

  /** Friends whose birthday falls within the window from today on, the nearest first. */
  private JSONObject birthdays() throws Exception {
    List<JSONObject> l = new ArrayList<JSONObject>();
    for (JSONObject f : s.friendsOf(meId)) {
      String[] b = f.optString("birthday", "-").split("-");
      Calendar day = Calendar.getInstance();
      for (int days = 0; b.length == 3 && days < s.db.getInt("birthdayWindowDays"); days++) {
        if (day.get(Calendar.MONTH) + 1 == Integer.parseInt(b[1]) && day.get(Calendar.DAY_OF_MONTH) == Integer.parseInt(b[2])) {
          l.add(Store.obj("userId", f.getString("id"), "userProfile", s.rpcPerson(f),
              "birthDay", Integer.parseInt(b[2]), "birthMonth", Integer.parseInt(b[1]), "daysAhead", days));
        }
        day.add(Calendar.DAY_OF_YEAR, 1);
      }
    }
    Collections.sort(l, (a, b) -> a.optInt("daysAhead") - b.optInt("daysAhead"));
    return collection(l, false);
  }

  private JSONObject albums(String method, JSONObject user, JSONObject p) throws Exception {
    if (method.equals("albums.get")) {
      List<JSONObject> l = new ArrayList<JSONObject>();
      for (JSONObject a : Store.list(s.db, "albums")) {
        if (a.getString("owner").equals(user.getString("id")) && s.visible(a, me)) {
          l.add(s.albumJson(a));
        }
      }
      // Albums get no startIndex paging either.
      return collection(l.subList(0, Math.min(l.size(), p.optInt("count", 100))), false);
    } else if (method.equals("albums.create")) {
      JSONObject a = p.getJSONObject("album");
      JSONObject album = Store.obj("id", s.newId("al"), "owner", meId, "title", a.optString("title"),
          "description", a.optString("description"), "accessorId", "0");
      Store.array(s.db, "albums").put(album);
      return s.albumJson(album);
    }
    JSONObject album = Store.need(s.album(p.getString("albumId")), "album " + p.getString("albumId"));
    mine(album.getString("owner"));
    JSONObject a = method.equals("albums.update") ? p.getJSONObject("album") : null;
    if (a != null) {
      for (String key : new String[] {"title", "description"}) {
        if (a.has(key)) {
          album.put(key, a.getString(key));
        }
      }
    }
    JSONArray acl = a == null ? new JSONArray().put(p.getJSONObject("aclentry"))
        : a.has("accessControlList") ? a.getJSONObject("accessControlList").optJSONArray("entries") : null;
    for (int i = 0; acl != null && i < acl.length(); i++) {
      album.put("accessorId", acl.getJSONObject(i).getString("accessorId"));
    }
    return s.albumJson(album);
  }

  private JSONObject photos(String method, JSONObject user, JSONObject p) throws Exception {
    JSONObject album = Store.need(s.album(p.getString("albumId")), "album " + p.getString("albumId"));
    if (!album.getString("owner").equals(user.getString("id"))) {
      throw Store.fail(404, "album " + p.getString("albumId") + " not found");
    }
    if (!s.visible(album, me)) {
      throw Store.fail(403, "album not shared with you");
    }
    if (method.equals("mediaitems.get")) {
      List<JSONObject> l = new ArrayList<JSONObject>();
      for (JSONObject ph : s.where("photos", "album", album.getString("id"))) {
        l.add(s.photoJson(ph));
      }
      return collection(l, false);
    } else if (method.equals("mediaitems.create")) {
      mine(album.getString("owner"));
      byte[] bytes = Base64.getMimeDecoder().decode(p.getString("image"));
      String id = s.newId("ph");
      s.uploads.put(id + ".jpg", bytes);
      JSONObject photo = Store.obj("id", id, "album", album.getString("id"),
          "title", p.getJSONObject("mediaItem").optString("title"), "image", id + ".jpg", "activityId", s.newId("pa"));
      Store.array(s.db, "photos").put(photo);
      return s.photoJson(photo);
    }
    JSONObject photo = Store.need(s.photo(p.getString("mediaItemId")), "photo " + p.getString("mediaItemId"));
    if (!photo.getString("album").equals(album.getString("id"))) {
      throw Store.fail(404, "photo not in this album");
    }
    if (method.equals("comments.create")) {
      JSONObject c = Store.obj("id", s.newId("k"), "on", photo.getString("activityId"), "actor", meId,
          "published", Store.now(), "content", p.getJSONObject("comment").getString("text"));
      Store.array(s.db, "comments").put(c);
      return Store.obj("id", c.getString("id"), "text", c.getString("content"), "userId", meId);
    }
    mine(album.getString("owner"));
    if (method.equals("mediaitems.update")) {
      photo.put("title", p.getJSONObject("mediaItem").getString("title"));
      return s.photoJson(photo);
    } else if (method.equals("mediaitems.delete")) {
      Store.remove(s.db.getJSONArray("photos"), photo);
      return new JSONObject();
    }
    throw Store.fail(501, "no method " + method);
  }

  private void mine(String owner) {
    if (!owner.equals(meId)) {
      throw Store.fail(403, "only the owner may do this");
    }
  }

  private JSONObject collection(List<JSONObject> l, boolean people) throws Exception {
    JSONArray list = new JSONArray();
    for (JSONObject o : l) {
      list.put(people ? s.rpcPerson(o) : o);
    }
    // OpenSocial collections also report startIndex and itemsPerPage; only totalResults and list
    // are sent here.
    return Store.obj("totalResults", l.size(), "list", list);
  }
}
