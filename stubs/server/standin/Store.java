/*
 * Stand-in for the social network's servers (part of standin.StandInServer): the in-memory state loaded
 * from data.json, the access rules, and the JSON shapes the app's API replies carry.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the social network's state as a JSON tree read from a data file and answers API queries
 * from it by linear scans, turning lookups into reply objects. The constructor calls load(), which
 * replaces the whole tree, clears uploaded images and restarts newId numbering at 9001; issued
 * tokens survive reloads. Finders return null when nothing matches, and need() turns that null
 * into a Status exception carrying 404. Friendship is checked as an unordered pair. The visibility
 * checks for activities, scrapbooks, streams and albums decide what a viewer's id may see, and
 * page() cuts the resulting lists into pages whose token is the next offset.
 */
final class Store {
  /** An HTTP status with its message, answered for the request (REST) or the transaction (RPC). */
  static final class Status extends RuntimeException {
    final int code;

    Status(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  final File dataFile;
  final String base;
  JSONObject db;
  int pageSize;
  /** Access tokens issued by the token exchange, to the account email; kept across reloads. */
  final Map<String, String> issued = new HashMap<String, String>();
  /** Image bytes written by uploads, by file name. */
  final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
  private int seq;

  Store(File dataFile, String base) throws Exception {
    this.dataFile = dataFile;
    this.base = base;
    load();
  }

  /** (Re)loads the data file; birthdays given as days from today are dated by the server's clock. */
  void load() throws Exception {
    db = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    pageSize = db.getInt("pageSize");
    uploads.clear();
    seq = 9000;
    for (JSONObject p : list(db, "people")) {
      if (p.has("birthdayInDays")) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, p.getInt("birthdayInDays"));
        p.put("birthday", String.format("%04d-%02d-%02d", p.getInt("birthYear"),
            c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
      }
    }
  }

  String newId(String prefix) {
    return prefix + (++seq);
  }

  static String now() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }

  static Status fail(int code, String message) {
    return new Status(code, message);
  }

  // ---- small JSON helpers ----

  static List<JSONObject> list(JSONObject o, String key) throws JSONException {
    JSONArray a = o.optJSONArray(key);
    List<JSONObject> l = new ArrayList<JSONObject>();
    for (int i = 0; a != null && i < a.length(); i++) {
      l.add(a.getJSONObject(i));
    }
    return l;
  }

  static List<String> strings(JSONObject o, String key) throws JSONException {
    JSONArray a = o.optJSONArray(key);
    List<String> l = new ArrayList<String>();
    for (int i = 0; a != null && i < a.length(); i++) {
      l.add(a.getString(i));
    }
    return l;
  }

  /** The array under key, created when absent, so that writes land in the state. */
  static JSONArray array(JSONObject o, String key) throws JSONException {
    if (!o.has(key)) {
      o.put(key, new JSONArray());
    }
    return o.getJSONArray(key);
  }

  static JSONObject obj(Object... kv) throws JSONException {
    JSONObject o = new JSONObject();
    for (int i = 0; i < kv.length; i += 2) {
      o.put((String) kv[i], kv[i + 1]);
    }
    return o;
  }

  static void remove(JSONArray a, Object value) throws JSONException {
    for (int i = a.length() - 1; i >= 0; i--) {
      if (String.valueOf(a.get(i)).equals(String.valueOf(value))) {
        a.remove(i);
      }
    }
  }

  static JSONObject find(List<JSONObject> l, String key, String value) {
    for (JSONObject o : l) {
      if (o.optString(key).equals(value)) {
        return o;
      }
    }
    return null;
  }

  /** The entries of the state's array whose key holds the value (e.g. the comments on a thread). */
  List<JSONObject> where(String array, String key, String value) throws JSONException {
    List<JSONObject> l = new ArrayList<JSONObject>();
    for (JSONObject o : list(db, array)) {
      if (o.optString(key).equals(value)) {
        l.add(o);
      }
    }
    return l;
  }

  static JSONObject need(JSONObject o, String what) {
    if (o == null) {
      throw fail(404, what + " not found");
    }
    return o;
  }

  /** One page of items: offset in pageToken, size in maxResults; nextPageToken only while more remain. */
  JSONObject page(List<JSONObject> all, Map<String, String> q) throws JSONException {
    int size = q.containsKey("maxResults") ? Integer.parseInt(q.get("maxResults")) : pageSize;
    int from = q.containsKey("pageToken") ? Integer.parseInt(q.get("pageToken")) : 0;
    int to = Math.min(all.size(), from + size);
    JSONObject page = obj("items", new JSONArray(from < to ? all.subList(from, to) : Collections.emptyList()));
    if (to < all.size()) {
      page.put("nextPageToken", String.valueOf(to));
    }
    return page;
  }

  static void newestFirst(List<JSONObject> l, final String key) {
    Collections.sort(l, (a, b) -> b.optString(key).compareTo(a.optString(key)));
  }

  // ---- people ----

  JSONObject account(String email) throws JSONException {
    return find(list(db, "accounts"), "email", email);
  }

  JSONObject person(String id) throws JSONException {
    return find(list(db, "people"), "id", id);
  }

  /** A path or RPC user id: "me", "@me" and the viewer's own id name the viewer. */
  JSONObject user(String ref, JSONObject me) throws JSONException {
    if (ref == null || ref.equals("me") || ref.equals("@me")) {
      return me;
    }
    return need(person(ref), "person " + ref);
  }

  boolean friends(String a, String b) throws JSONException {
    for (int i = 0; i < db.getJSONArray("friends").length(); i++) {
      JSONArray f = db.getJSONArray("friends").getJSONArray(i);
      if (f.getString(0).equals(a) && f.getString(1).equals(b)
          || f.getString(0).equals(b) && f.getString(1).equals(a)) {
        return true;
      }
    }
    return false;
  }

  List<JSONObject> friendsOf(String id) throws JSONException {
    List<JSONObject> l = new ArrayList<JSONObject>();
    for (JSONObject p : list(db, "people")) {
      if (friends(id, p.getString("id"))) {
        l.add(p);
      }
    }
    return l;
  }

  String img(String size, String file) {
    return base + "/img/" + size + "/" + file;
  }

  static String displayName(JSONObject p) {
    return p.optString("givenName") + " " + p.optString("familyName");
  }

  /** A person as the REST replies carry it (actor, author, member, owner). */
  JSONObject restPerson(String id) throws JSONException {
    JSONObject p = need(person(id), "person " + id);
    return obj("id", id, "displayName", displayName(p),
        "name", obj("givenName", p.optString("givenName"), "familyName", p.optString("familyName")),
        "image", obj("url", img("small", p.getString("image"))), "url", base + "/profile/" + id,
        "gender", p.optString("gender"));
  }

  /** A person as the JSON-RPC replies carry it (profile, friend, request and birthday entries). */
  JSONObject rpcPerson(JSONObject p) throws JSONException {
    JSONObject o = obj("id", p.getString("id"), "displayName", displayName(p),
        "name", obj("givenName", p.optString("givenName"), "familyName", p.optString("familyName")),
        "thumbnailUrl", img("small", p.getString("image")), "profileUrl", base + "/profile/" + p.getString("id"),
        "gender", p.optString("gender"), "status", p.optString("status"), "aboutMe", p.optString("aboutMe"),
        "birthday", p.optString("birthday"), "relationshipStatus", p.optString("relationshipStatus"),
        "phoneNumbers", new JSONArray(list(p, "phones")), "emails", new JSONArray());
    for (JSONObject a : list(db, "accounts")) {
      if (a.optString("person").equals(p.getString("id"))) {
        o.getJSONArray("emails").put(obj("type", "account", "value", a.getString("email")));
      }
    }
    if (p.has("locality")) {
      o.put("addresses", new JSONArray().put(obj("locality", p.getString("locality"),
          "countryCode", p.optString("countryCode"))));
    }
    return o;
  }

  // ---- activities: scraps (those with "to", the scrapbook owners) and updates ----

  JSONObject activity(String id) throws JSONException {
    return find(list(db, "activities"), "id", id);
  }

  /** Who may see an activity: its owners, its actor, and whom its access list names. */
  boolean visible(JSONObject a, String viewer) throws JSONException {
    if (strings(a, "hiddenFor").contains(viewer)) {
      return false;
    }
    List<String> to = strings(a, "to");
    List<String> access = strings(a, "access");
    if (to.contains(viewer) || a.getString("actor").equals(viewer) || access.contains("public")) {
      return true;
    }
    if (access.contains("allFriends")) {
      if (friends(viewer, a.getString("actor"))) {
        return true;
      }
      for (String owner : to) {
        if (friends(viewer, owner)) {
          return true;
        }
      }
    }
    return false;
  }

  /** A scrapbook: empty for anyone but its owner when the owner keeps it private. */
  List<JSONObject> scrapbook(JSONObject owner, String viewer) throws JSONException {
    List<JSONObject> l = new ArrayList<JSONObject>();
    if (owner.optBoolean("privateScraps") && !owner.getString("id").equals(viewer)) {
      return l;
    }
    for (JSONObject a : list(db, "activities")) {
      if (strings(a, "to").contains(owner.getString("id")) && visible(a, viewer)) {
        l.add(a);
      }
    }
    newestFirst(l, "published");
    return l;
  }

  /** The updates stream of a person: their own and their friends' updates the viewer may see. */
  List<JSONObject> stream(JSONObject user, String viewer) throws JSONException {
    List<JSONObject> l = new ArrayList<JSONObject>();
    String id = user.getString("id");
    for (JSONObject a : list(db, "activities")) {
      String actor = a.getString("actor");
      if (!a.has("to") && (actor.equals(id) || friends(actor, id)) && visible(a, viewer)) {
        l.add(a);
      }
    }
    newestFirst(l, "published");
    return l;
  }

  JSONObject commentJson(JSONObject c) throws JSONException {
    return obj("kind", "orkut#comment", "id", c.getString("id"), "actor", restPerson(c.getString("actor")),
        "content", c.getString("content"), "published", c.getString("published"));
  }

  JSONObject activityJson(JSONObject a) throws JSONException {
    String id = a.getString("id");
    JSONObject object = obj("objectType", "note", "content", a.optString("content"));
    if (a.optBoolean("replies", true)) {
      object.put("replies", obj("url", base + "/orkut/v2/activities/" + id + "/comments",
          "totalItems", where("comments", "on", id).size()));
    }
    if (a.has("items")) {
      JSONArray items = new JSONArray();
      for (JSONObject i : list(a, "items")) {
        if (i.has("album")) {
          JSONObject al = album(i.getString("album"));
          if (al != null) {
            items.put(obj("objectType", "collection", "id", al.getString("id"), "displayName", al.getString("title")));
          }
        } else if (i.has("photo")) {
          JSONObject ph = photo(i.getString("photo"));
          if (ph != null) {
            items.put(obj("objectType", "image", "id", ph.getString("id"), "links", new JSONArray()
                .put(obj("rel", "preview", "href", img("small", ph.getString("image"))))
                .put(obj("rel", "full-image", "href", img("full", ph.getString("image"))))));
          }
        } else if (i.has("video")) {
          JSONObject v = i.getJSONObject("video");
          items.put(obj("objectType", "video", "id", v.getString("id"), "displayName", v.getString("displayName"),
              "content", v.getString("content"), "links", new JSONArray()
                  .put(obj("type", "text/html", "href", v.getString("watch")))
                  .put(obj("type", "image/jpeg", "href", img("small", v.getString("thumb"))))));
        } else if (i.has("person")) {
          items.put(obj("objectType", "person", "person", restPerson(i.getString("person"))));
        } else if (i.has("community")) {
          items.put(obj("objectType", "community", "community", communityJson(community(i.getString("community")))));
        } else if (i.has("note")) {
          items.put(obj("objectType", "note", "content", i.getString("note")));
        }
      }
      object.put("items", items);
    }
    JSONArray acl = new JSONArray();
    for (String owner : strings(a, "to")) {
      acl.put(obj("type", "person", "id", owner));
    }
    for (String type : strings(a, "access")) {
      acl.put(obj("type", type));
    }
    return obj("kind", "orkut#activity", "id", id, "verb", a.optString("verb", "post"),
        "title", a.optString("title", null), "published", a.getString("published"),
        "actor", restPerson(a.getString("actor")), "object", object,
        "access", obj("kind", "orkut#acl", "totalParticipants", strings(a, "to").size(), "items", acl));
  }

  // ---- communities ----

  JSONObject community(String id) throws JSONException {
    return need(find(list(db, "communities"), "id", id), "community " + id);
  }

  JSONObject communityJson(JSONObject c) throws JSONException {
    JSONArray moderators = new JSONArray();
    for (String m : strings(c, "moderators")) {
      moderators.put(restPerson(m));
    }
    return obj("kind", "orkut#community", "id", c.getInt("id"), "name", c.getString("name"),
        "photo_url", img("small", c.getString("photo")), "member_count", strings(c, "members").size(),
        "category", c.optString("category"), "description", c.optString("description"),
        "creation_date", c.optString("creation_date"), "language", c.optString("language"),
        "location", c.optString("location"), "owner", restPerson(c.getString("owner")),
        "co_owners", new JSONArray(), "moderators", moderators);
  }

  boolean member(JSONObject c, String id) throws JSONException {
    return strings(c, "members").contains(id);
  }

  JSONObject topic(JSONObject c, String id) throws JSONException {
    return need(find(list(c, "topics"), "id", id), "topic " + id);
  }

  JSONObject topicJson(JSONObject t) throws JSONException {
    List<JSONObject> m = list(t, "messages");
    JSONObject last = m.isEmpty() ? null : m.get(m.size() - 1);
    return obj("kind", "orkut#communityTopic", "id", t.getString("id"), "title", t.getString("title"),
        "body", t.optString("body"), "isClosed", t.optBoolean("isClosed"), "numberOfReplies", m.size(),
        "lastUpdate", last == null ? t.getString("created") : last.getString("addedDate"),
        "latestMessageSnippet", last == null ? "" : last.getString("body"),
        "author", restPerson(t.getString("author")));
  }

  JSONObject messageJson(JSONObject m) throws JSONException {
    return obj("kind", "orkut#communityMessage", "id", m.getString("id"), "subject", m.getString("subject"),
        "body", m.getString("body"), "addedDate", m.getString("addedDate"), "isSpam", false,
        "author", restPerson(m.getString("author")), "object", obj("content", m.getString("body")));
  }

  JSONObject pollJson(JSONObject c, JSONObject p, String viewer) throws JSONException {
    JSONObject voters = p.has("voters") ? p.getJSONObject("voters") : new JSONObject();
    JSONArray options = new JSONArray();
    int total = 0;
    List<JSONObject> opts = list(p, "options");
    for (int i = 0; i < opts.size(); i++) {
      total += opts.get(i).optInt("numberOfVotes");
      options.put(obj("optionId", i + 1, "description", opts.get(i).getString("description"),
          "numberOfVotes", opts.get(i).optInt("numberOfVotes")));
    }
    boolean closed = p.optBoolean("isClosed");
    return obj("kind", "orkut#communityPoll", "id", p.getString("id"), "commId", c.getInt("id"),
        "question", p.getString("question"), "description", p.optString("description"),
        "author", restPerson(p.getString("author")), "creationTime", p.getString("creationTime"),
        "endingTime", p.optString("endingTime"), "lastUpdate", p.optString("lastUpdate", p.getString("creationTime")),
        "isClosed", closed, "isOpenForVoting", !closed, "isRestricted", c.optBoolean("membersOnlyPolls"),
        "isSpam", false,
        "isUsersVotePublic", p.has("votesVisible") && p.getJSONObject("votesVisible").optBoolean(viewer),
        "isVotingAllowedForNonMembers", p.optBoolean("isVotingAllowedForNonMembers"),
        "isMultipleAnswers", p.optBoolean("isMultipleAnswers"), "hasVoted", voters.has(viewer),
        "votedOptions", voters.has(viewer) ? voters.getJSONArray(viewer) : new JSONArray(),
        "totalNumberOfVotes", total, "options", options);
  }

  // ---- albums and photos ----

  JSONObject album(String id) throws JSONException {
    return find(list(db, "albums"), "id", id);
  }

  JSONObject photo(String id) throws JSONException {
    return find(list(db, "photos"), "id", id);
  }

  /** Album access: 3 = everybody, 1 = the owner's friends, 0 = the owner only. */
  boolean visible(JSONObject album, JSONObject viewer) throws JSONException {
    String owner = album.getString("owner");
    String acc = album.optString("accessorId", "0");
    String v = viewer.getString("id");
    return owner.equals(v) || acc.equals("3") || acc.equals("1") && friends(owner, v);
  }

  JSONObject albumJson(JSONObject a) throws JSONException {
    List<JSONObject> ph = where("photos", "album", a.getString("id"));
    return obj("id", a.getString("id"), "ownerId", a.getString("owner"), "title", a.optString("title"),
        "description", a.optString("description"),
        "thumbnailUrl", img("small", ph.isEmpty() ? "album.png" : ph.get(0).getString("image")),
        "mediaItemCount", ph.size(), "accessControlList", obj("entries", new JSONArray().put(obj(
            "accessorType", "metaGroup", "accessorName", "", "permission", "read",
            "accessorId", a.optString("accessorId", "0")))));
  }

  JSONObject photoJson(JSONObject p) throws JSONException {
    return obj("id", p.getString("id"), "albumId", p.getString("album"),
        "ownerId", album(p.getString("album")).getString("owner"), "title", p.optString("title"),
        "type", "image", "url", img("full", p.getString("image")), "thumbnailUrl", img("small", p.getString("image")),
        "numComments", where("comments", "on", p.getString("activityId")).size(),
        "activityId", p.getString("activityId"));
  }
}
