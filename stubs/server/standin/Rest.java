/*
 * Stand-in for the social network's REST API v2 (part of standin.StandInServer): the calls under /orkut/v2/
 * that the app makes (scraps, updates, comments, counters, badges, communities with their members, topics,
 * messages and polls, notification settings), answered from and written into the Store.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Rest {
  private final Store s;
  private final String verb;
  private final String[] seg;
  private final Map<String, String> q;
  private final JSONObject body;
  private final JSONObject me;
  private final String meId;

  Rest(Store store, String verb, String path, Map<String, String> query, String body, JSONObject viewer)
      throws Exception {
    this.s = store;
    this.verb = verb;
    this.seg = path.split("/");
    this.q = query;
    this.body = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    this.me = viewer;
    this.meId = viewer.getString("id");
  }

  /** Whether this request is verb on a path of the pattern, "*" standing for any one segment. */
  private boolean at(String v, String pattern) {
    String[] p = pattern.split("/");
    if (!verb.equals(v) || p.length != seg.length) {
      return false;
    }
    for (int i = 0; i < p.length; i++) {
      if (!p[i].equals("*") && !p[i].equals(seg[i])) {
        return false;
      }
    }
    return true;
  }

  JSONObject answer() throws Exception {
    if (seg.length < 2) {
      throw Store.fail(404, "no such call");
    } else if (seg[0].equals("people")) {
      return people(s.user(seg[1], me));
    } else if (seg[0].equals("activities") || seg[0].equals("comments")) {
      return activities();
    } else if (seg[0].equals("communities")) {
      return communities(s.community(seg[1]));
    }
    throw Store.fail(404, "no such call");
  }

  private JSONObject people(JSONObject user) throws Exception {
    String id = user.getString("id");
    if (at("GET", "people/*/activities/scraps")) {
      // An empty page of scraps carries no "items" (the app reads its absence as no scraps).
      JSONObject page = s.page(json(s.scrapbook(user, meId)), q);
      if (page.getJSONArray("items").length() == 0) {
        page.remove("items");
      }
      return page;
    } else if (at("GET", "people/*/activities/stream")) {
      return s.page(json(s.stream(user, meId)), q);
    } else if (at("GET", "people/*/counters")) {
      int photos = 0;
      for (JSONObject a : Store.list(s.db, "albums")) {
        if (a.getString("owner").equals(id) && s.visible(a, me)) {
          photos += s.where("photos", "album", a.getString("id")).size();
        }
      }
      return Store.obj("kind", "orkut#counters", "items", new JSONArray()
          .put(Store.obj("name", "scraps", "total", s.scrapbook(user, meId).size()))
          .put(Store.obj("name", "photos", "total", photos))
          .put(Store.obj("name", "friends", "total", s.friendsOf(id).size())));
    } else if (at("GET", "people/*/badges")) {
      JSONArray items = new JSONArray();
      for (String b : Store.strings(user, "badges")) {
        items.put(Store.obj("kind", "orkut#badge", "badgeSmallLogo", s.img("small", b)));
      }
      return Store.obj("items", items);
    } else if (at("GET", "people/*/communities")) {
      JSONArray items = new JSONArray();
      for (JSONObject c : Store.list(s.db, "communities")) {
        if (s.member(c, id)) {
          items.put(s.communityJson(c));
        }
      }
      return Store.obj("items", items);
    } else if (at("POST", "people/*/notificationSettings/*") || at("DELETE", "people/*/notificationSettings/*")) {
      Store.remove(Store.array(user, "registrations"), seg[3]);
      if (verb.equals("POST")) {
        user.getJSONArray("registrations").put(seg[3]);
      }
      return new JSONObject();
    }
    throw Store.fail(404, "no such call");
  }

  private JSONObject activities() throws Exception {
    if (at("POST", "activities/scraps")) {
      // A scrap goes to the scrapbooks of the people its access list names; with none it is a shout.
      JSONObject a = Store.obj("id", s.newId("a"), "actor", meId, "published", Store.now(),
          "content", body.getJSONObject("object").getString("content"));
      JSONArray to = new JSONArray();
      JSONArray access = new JSONArray();
      for (JSONObject item : Store.list(body.getJSONObject("access"), "items")) {
        if (item.getString("type").equals("person")) {
          to.put(s.user(item.getString("id"), me).getString("id"));
        } else {
          access.put(item.getString("type"));
        }
      }
      if (to.length() > 0) {
        a.put("to", to);
      }
      a.put("access", access);
      Store.array(s.db, "activities").put(a);
      return s.activityJson(a);
    } else if (at("DELETE", "comments/*")) {
      JSONObject c = Store.need(Store.find(Store.list(s.db, "comments"), "id", seg[1]), "comment");
      // Its author, or the owner of the photo it is on, may delete it.
      JSONObject p = Store.find(Store.list(s.db, "photos"), "activityId", c.getString("on"));
      if (!c.getString("actor").equals(meId)
          && (p == null || !s.album(p.getString("album")).getString("owner").equals(meId))) {
        throw Store.fail(403, "not your comment");
      }
      Store.remove(s.db.getJSONArray("comments"), c);
      return new JSONObject();
    }
    String thread = seg[1];
    if (at("GET", "activities/*/comments")) {
      JSONArray items = new JSONArray();
      for (JSONObject c : s.where("comments", "on", thread)) {
        items.put(s.commentJson(c));
      }
      return Store.obj("kind", "orkut#commentList", "items", items);
    } else if (at("POST", "activities/*/comments")) {
      if (s.activity(thread) == null && Store.find(Store.list(s.db, "photos"), "activityId", thread) == null) {
        throw Store.fail(404, "activity " + thread + " not found");
      }
      JSONObject c = Store.obj("id", s.newId("k"), "on", thread, "actor", meId, "published", Store.now(),
          "content", body.getString("content"));
      Store.array(s.db, "comments").put(c);
      return s.commentJson(c);
    }
    JSONObject a = Store.need(s.activity(thread), "activity " + thread);
    if (at("DELETE", "activities/*")) {
      if (!a.getString("actor").equals(meId) && !Store.strings(a, "to").contains(meId)) {
        throw Store.fail(403, "not your activity");
      }
      Store.remove(s.db.getJSONArray("activities"), a);
      for (JSONObject c : s.where("comments", "on", thread)) {
        Store.remove(s.db.getJSONArray("comments"), c);
      }
      return new JSONObject();
    } else if (at("PUT", "activities/*/visibility")) {
      if (body.optString("visibility").equals("hidden")) {
        Store.array(a, "hiddenFor").put(meId);
      }
      return Store.obj("visibility", body.optString("visibility"));
    } else if (at("DELETE", "activities/*/acl/*")) {
      String who = s.user(seg[3], me).getString("id");
      if (!who.equals(meId)) {
        throw Store.fail(403, "only yourself can leave");
      }
      Store.remove(Store.array(a, "to"), who);
      Store.array(a, "hiddenFor").put(who);
      return new JSONObject();
    }
    throw Store.fail(404, "no such call");
  }

  private JSONObject communities(JSONObject c) throws Exception {
    boolean member = s.member(c, meId);
    boolean owner = c.getString("owner").equals(meId);
    if (at("GET", "communities/*")) {
      return s.communityJson(c);
    } else if (seg.length == 4 && seg[2].equals("members")) {
      // The viewer's own membership ("members/me").
      if (at("POST", "communities/*/members/*") && !member) {
        Store.remove(Store.array(c, "pending"), meId);
        Store.array(c, c.optBoolean("moderated") ? "pending" : "members").put(meId);
      } else if (at("DELETE", "communities/*/members/*")) {
        Store.remove(Store.array(c, "members"), meId);
        Store.remove(Store.array(c, "pending"), meId);
        return new JSONObject();
      }
      member = s.member(c, meId);
      String status = member ? "accepted" : Store.strings(c, "pending").contains(meId) ? "pending" : "notMember";
      return Store.obj("kind", "orkut#communityMembers", "person", s.restPerson(meId),
          "communityMembershipStatus", Store.obj("status", status, "canCreateTopic", member,
              "canCreatePoll", member));
    } else if (at("GET", "communities/*/members")) {
      if (c.optBoolean("hideMembers") && !owner) {
        throw Store.fail(403, "this community does not show its members");
      }
      List<JSONObject> l = new ArrayList<JSONObject>();
      for (String m : Store.strings(c, "members")) {
        if (!"true".equals(q.get("friendsOnly")) || s.friends(m, meId)) {
          l.add(Store.obj("kind", "orkut#communityMembers", "person", s.restPerson(m)));
        }
      }
      return s.page(l, q);
    } else if (seg.length >= 3 && seg[2].equals("polls")) {
      return polls(c, member);
    } else if (at("GET", "communities/*/topics")) {
      List<JSONObject> l = new ArrayList<JSONObject>();
      for (JSONObject t : Store.list(c, "topics")) {
        l.add(s.topicJson(t));
      }
      Store.newestFirst(l, "lastUpdate");
      return s.page(l, q);
    } else if (at("POST", "communities/*/topics")) {
      if (!member) {
        throw Store.fail(403, "members only");
      }
      JSONObject t = Store.obj("id", s.newId(""), "title", body.getString("title"), "author", meId,
          "body", body.getString("body"), "created", Store.now(), "messages", new JSONArray());
      Store.array(c, "topics").put(t);
      return s.topicJson(t);
    }
    JSONObject t = s.topic(c, seg[3]);
    if (at("GET", "communities/*/topics/*")) {
      return s.topicJson(t);
    } else if (at("GET", "communities/*/topics/*/messages")) {
      return messages(t);
    } else if (at("POST", "communities/*/topics/*/messages")) {
      if (!member || t.optBoolean("isClosed")) {
        throw Store.fail(403, "cannot reply to this topic");
      }
      JSONObject m = Store.obj("id", s.newId(""), "author", meId, "subject", body.optString("subject"),
          "body", body.getString("body"), "addedDate", Store.now());
      Store.array(t, "messages").put(m);
      return s.messageJson(m);
    } else if (at("DELETE", "communities/*/topics/*/messages/*")) {
      JSONObject m = Store.need(Store.find(Store.list(t, "messages"), "id", seg[5]), "message " + seg[5]);
      if (!m.getString("author").equals(meId)) {
        throw Store.fail(403, "not your message");
      }
      Store.remove(t.getJSONArray("messages"), m);
      return new JSONObject();
    }
    throw Store.fail(404, "no such call");
  }

  /**
   * Messages oldest first. Tokens are offsets; "last" names the last page of the asked size, and
   * prevPageToken the page before the one given.
   */
  private JSONObject messages(JSONObject t) throws Exception {
    List<JSONObject> all = Store.list(t, "messages");
    int size = Integer.parseInt(q.get("maxResults"));
    String token = q.get("pageToken");
    int from = token == null ? 0 : token.equals("last") ? Math.max(0, all.size() - size) : Integer.parseInt(token);
    JSONArray items = new JSONArray();
    for (int i = from; i < Math.min(all.size(), from + size); i++) {
      items.put(s.messageJson(all.get(i)));
    }
    // An empty page carries no "items" (the app reads its absence as "no replies").
    JSONObject page = Store.obj("kind", "orkut#communityMessageList", "lastPageToken", "last");
    if (items.length() > 0) {
      page.put("items", items);
    }
    if (from + size < all.size()) {
      page.put("nextPageToken", String.valueOf(from + size));
    }
    if (from > 0) {
      page.put("prevPageToken", String.valueOf(Math.max(0, from - size)));
    }
    return page;
  }

  private JSONObject polls(JSONObject c, boolean member) throws Exception {
    if (c.optBoolean("membersOnlyPolls") && !member) {
      throw Store.fail(403, "polls are for members only");
    }
    if (at("GET", "communities/*/polls")) {
      List<JSONObject> l = new ArrayList<JSONObject>();
      for (JSONObject p : Store.list(c, "polls")) {
        l.add(s.pollJson(c, p, meId));
      }
      return s.page(l, q);
    }
    JSONObject p = Store.need(Store.find(Store.list(c, "polls"), "id", seg[3]), "poll " + seg[3]);
    if (at("GET", "communities/*/polls/*")) {
      return s.pollJson(c, p, meId);
    } else if (at("POST", "communities/*/polls/*/votes")) {
      JSONObject voters = p.has("voters") ? p.getJSONObject("voters") : new JSONObject();
      JSONArray ids = body.getJSONArray("optionIds");
      List<JSONObject> options = Store.list(p, "options");
      if (p.optBoolean("isClosed") || voters.has(meId) || !member && !p.optBoolean("isVotingAllowedForNonMembers")) {
        throw Store.fail(403, "cannot vote in this poll");
      }
      if (ids.length() == 0 || ids.length() > 1 && !p.optBoolean("isMultipleAnswers")) {
        throw Store.fail(400, "wrong number of options");
      }
      for (int i = 0; i < ids.length(); i++) {
        if (ids.getInt(i) < 1 || ids.getInt(i) > options.size()) {
          throw Store.fail(400, "no option " + ids.get(i));
        }
      }
      for (int i = 0; i < ids.length(); i++) {
        JSONObject o = options.get(ids.getInt(i) - 1);
        o.put("numberOfVotes", o.optInt("numberOfVotes") + 1);
      }
      p.put("voters", voters.put(meId, ids));
      JSONObject visible = p.has("votesVisible") ? p.getJSONObject("votesVisible") : new JSONObject();
      p.put("votesVisible", visible.put(meId, body.getBoolean("isVotevisible")));
      p.put("lastUpdate", Store.now());
      return s.pollJson(c, p, meId);
    }
    throw Store.fail(404, "no such call");
  }

  private List<JSONObject> json(List<JSONObject> activities) throws Exception {
    List<JSONObject> l = new ArrayList<JSONObject>();
    for (JSONObject a : activities) {
      l.add(s.activityJson(a));
    }
    return l;
  }
}
