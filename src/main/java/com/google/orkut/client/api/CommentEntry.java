/*
 * Reads the id and text of a written comment from the reply; missing keys become empty strings.
 */
package com.google.orkut.client.api;

import org.json.me.JSONObject;

/**
 * A comment as the server returns it after writing one.
 */
final class CommentEntry {
  private final String id;

  private final String text;

  CommentEntry(JSONObject json) {
    id = json.optString("id");
    text = json.optString("text");
  }
}
