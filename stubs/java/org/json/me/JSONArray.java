/*
 * Stand-in for org.json.me.JSONArray of the J2ME JSON library, which no registry serves.
 * Own code with only the members the project calls; it hands each call on to Android's
 * org.json.JSONArray.
 */
package org.json.me;

public class JSONArray {
  final org.json.JSONArray json;

  public JSONArray() {
    this(new org.json.JSONArray());
  }

  public JSONArray(String source) throws JSONException {
    try {
      json = new org.json.JSONArray(source);
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  JSONArray(org.json.JSONArray json) {
    this.json = json;
  }

  public int length() {
    return json.length();
  }

  public JSONArray put(Object value) {
    json.put(JSONObject.unwrap(value));
    return this;
  }

  public JSONObject optJSONObject(int index) {
    org.json.JSONObject o = json.optJSONObject(index);
    // A fresh wrapper on every call over the shared Android object; org.json.me returns the stored
    // instance itself, so == comparisons differ.
    return o == null ? null : new JSONObject(o);
  }

  public String toString() {
    return json.toString();
  }
}
