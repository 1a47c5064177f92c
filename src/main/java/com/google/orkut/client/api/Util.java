package com.google.orkut.client.api;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * JSON helpers of the library.
 */
final class Util {

  private Util() {
  }

  /**
   * Converts each object of the array under key; a missing array gives an empty list.
   */
  static <T> Vector<T> forEachItemInList(JSONObject data, String key, Converter<T> converter) {
    Vector<T> items = new Vector<T>();
    JSONArray list = data.optJSONArray(key);
    for (int i = 0; list != null && i < list.length(); i++) {
      JSONObject item = list.optJSONObject(i);
      if (item != null) {
        items.add(converter.convert(item));
      }
    }
    return items;
  }

  /** Puts the value, rethrowing a JSONException unchecked. */
  static void putJsonValue(JSONObject json, String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      throw new RuntimeException("could not add " + key + " to a json object", e);
    }
  }

  /**
   * Reads fields that must be present; a missing one throws {@link CreationException}.
   */
  static final class JSONUtil {

    private JSONUtil() {
    }

    static String getRequiredStringField(String key, JSONObject json) {
      try {
        return json.getString(key);
      } catch (JSONException e) {
        throw new CreationException();
      }
    }

    static JSONObject getRequiredJSONObjectField(String key, JSONObject json) {
      try {
        return json.getJSONObject(key);
      } catch (JSONException e) {
        throw new CreationException();
      }
    }
  }
}
