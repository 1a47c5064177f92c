package com.google.orkut.client.api;

import org.json.me.JSONObject;

/**
 * Converts a JSON object into a value of type {@code T}.
 */
abstract class Converter<T> {
  /**
   * Turns one list item into T, as GetAlbumsTx does for albums.
   */
  abstract T convert(JSONObject json);
}
