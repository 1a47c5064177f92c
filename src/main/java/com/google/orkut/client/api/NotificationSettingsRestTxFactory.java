/*
 * Builds insert and delete transactions on one URL per registration under people/me. The
 * registration id is appended to the path as given.
 */
package com.google.orkut.client.api;

/**
 * Creates requests to record and to remove a device's registration for push notifications of the
 * logged in user.
 */
public final class NotificationSettingsRestTxFactory {

  /**
   * Returns a request to record the registration id on the server.
   */
  public static InsertNotificationSettingsRestTx insertNotificationSettings(
      String registrationId) {
    return new InsertNotificationSettingsRestTx(
        "https://www.googleapis.com/orkut/v2/people/me/notificationSettings/" + registrationId);
  }

  /**
   * Returns a request to remove the registration id from the server.
   */
  public static DeleteNotificationSettingsRestTx deleteNotificationSettings(
      String registrationId) {
    // This is the very same URL that insert uses; only the DeleteNotificationSettingsRestTx class
    // tells the two requests apart.
    return new DeleteNotificationSettingsRestTx(
        "https://www.googleapis.com/orkut/v2/people/me/notificationSettings/" + registrationId);
  }
}
