/*
 * Stand-in for org.json.me.JSONObject of the J2ME JSON library, which no registry serves.
 * Own code with only the members the project calls; it hands each call on to Android's
 * org.json.JSONObject. Objects returned by getJSONObject/optJSONObject share the underlying
 * object, so a change through one is seen through the other.
 */
package org.json.me;

public class JSONObject {
  final org.json.JSONObject json;

  public JSONObject() {
    this(new org.json.JSONObject());
  }

  public JSONObject(String source) throws JSONException {
    try {
      json = new org.json.JSONObject(source);
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  JSONObject(org.json.JSONObject json) {
    this.json = json;
  }

  /** The Android JSON value behind a stand-in value. */
  static Object unwrap(Object value) {
    if (value instanceof JSONObject) {
      return ((JSONObject) value).json;
    }
    if (value instanceof JSONArray) {
      return ((JSONArray) value).json;
    }
    return value;
  }

  public JSONObject put(String key, Object value) throws JSONException {
    try {
      json.put(key, unwrap(value));
      return this;
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  public JSONObject getJSONObject(String key) throws JSONException {
    try {
      // A new wrapper on every call, so two gets of one key match in content but are not ==,
      // unlike org.json.me, which returns the stored object.
      return new JSONObject(json.getJSONObject(key));
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  public JSONObject optJSONObject(String key) {
    org.json.JSONObject o = json.optJSONObject(key);
    return o == null ? null : new JSONObject(o);
  }

  public JSONArray optJSONArray(String key) {
    org.json.JSONArray a = json.optJSONArray(key);
    return a == null ? null : new JSONArray(a);
  }

  public String getString(String key) throws JSONException {
    try {
      return json.getString(key);
    } catch (org.json.JSONException e) {
      throw new JSONException(e);
    }
  }

  public String optString(String key) {
    return json.optString(key);
  }

  public String optString(String key, String defaultValue) {
    return json.optString(key, defaultValue);
  }

  public int optInt(String key) {
    return json.optInt(key);
  }

  public String toString() {
    return json.toString();
  }
}
