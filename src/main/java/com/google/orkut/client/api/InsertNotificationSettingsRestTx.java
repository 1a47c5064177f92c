/*
 * A POST-only RESTTransaction on a URL built by the caller; the url and verb fields hold the same
 * values that are passed to RESTTransaction.
 */
package com.google.orkut.client.api;

/**
 * A transaction to record a device registration for notifications.
 */
public final class InsertNotificationSettingsRestTx extends RESTTransaction {

  private final String url;

  private final String verb;

  /**
   * Always sent as POST; the private constructor keeps callers from choosing the verb.
   */
  InsertNotificationSettingsRestTx(String url) {
    this(url, "POST");
  }

  private InsertNotificationSettingsRestTx(String url, String verb) {
    super(url, verb);
    this.url = url;
    this.verb = verb;
  }
}
