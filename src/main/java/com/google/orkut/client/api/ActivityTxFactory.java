/*
 * Creates a PostActivityTx from a title and body; the caller adds it to a JSON-RPC batch to send
 * it.
 */
package com.google.orkut.client.api;

/**
 * Creates transactions that post activities.
 */
public final class ActivityTxFactory {

  /**
   * Returns a transaction that posts an activity to the logged in user's stream.
   */
  public static PostActivityTx postActivity(String title, String body) {
    return new PostActivityTx(title, body);
  }
}
