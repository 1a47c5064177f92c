/*
 * Asks birthdaynotifications.get for the logged in user's friends. Once the batch reply arrives,
 * each item of the reply's "list" becomes a BirthdayNotificationEntry.
 */
package com.google.orkut.client.api;

import java.util.Vector;

import org.json.me.JSONObject;

/**
 * A transaction for getting the upcoming birthdays of the logged in user's friends.
 */
public final class BirthdayNotificationTx extends Transaction {
  private Vector<BirthdayNotificationEntry> birthdays;

  BirthdayNotificationTx() {
    super("bd", "birthdaynotifications.get");
    this.request.setUserId("@me").setGroupId("@friends");
  }

  /** 0 until a reply has been parsed. */
  public final int getBirthdayNotificationCount() {
    return birthdays == null ? 0 : birthdays.size();
  }

  public final BirthdayNotificationEntry getBirthdayNotification(int index) {
    // Valid only after a reply has been parsed; before that, birthdays is null and this call
    // throws a NullPointerException.
    return birthdays.get(index);
  }

  @Override
  protected final void setResponseData(JSONObject data) {
    birthdays = Util.forEachItemInList(data, "list", new Converter<BirthdayNotificationEntry>() {
      @Override
      final BirthdayNotificationEntry convert(JSONObject json) {
        return new BirthdayNotificationEntry(json);
      }
    });
  }
}
