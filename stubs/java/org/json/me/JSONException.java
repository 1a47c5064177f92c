/*
 * Stand-in for org.json.me.JSONException of the J2ME JSON library, which no registry serves.
 * Own code: the checked exception the org.json.me stand-ins throw, carrying Android's
 * org.json.JSONException (or any other failure) as its cause.
 */
package org.json.me;

public class JSONException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * org.json.me also has a public message constructor.
   */
  JSONException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
