/*
 * Holds a REST request whose verb is always DELETE, sent to the URL its factory builds.
 */
package com.google.orkut.client.api;

/** A transaction to delete notifications */
public final class DeleteNotificationSettingsRestTx extends RESTTransaction {
  private final String url;

  private final String verb;

  /**
   * The only outside constructor, so callers cannot choose another verb.
   */
  DeleteNotificationSettingsRestTx(String url) {
    this(url, "DELETE");
  }

  private DeleteNotificationSettingsRestTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
