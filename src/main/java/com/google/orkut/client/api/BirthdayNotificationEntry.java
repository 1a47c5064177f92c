/*
 * Parses one item of the birthday list reply into the friend's id, a full OrkutPerson and the day
 * and month.
 */
package com.google.orkut.client.api;

import org.json.me.JSONObject;

/**
 * A friend's upcoming birthday: the friend's id and profile, the day and the month (1-12).
 */
public final class BirthdayNotificationEntry {

  private final String userId;

  private final OrkutPerson userProfile;

  private final int birthDay;

  private final int birthMonth;

  BirthdayNotificationEntry(JSONObject birthday) {
    // The id and profile go through Util's required-field helpers, whereas the day and month come
    // from optInt, which yields 0 when a key is missing.
    userId = Util.JSONUtil.getRequiredStringField("userId", birthday);
    userProfile = new OrkutPerson(Util.JSONUtil.getRequiredJSONObjectField("userProfile",
        birthday));
    birthDay = birthday.optInt("birthDay");
    birthMonth = birthday.optInt("birthMonth");
  }

  public final String getUserId() {
    return userId;
  }

  public final OrkutPerson getUserProfile() {
    return userProfile;
  }

  public final int getBirthDay() {
    return birthDay;
  }

  /** 1 is January. */
  public final int getBirthMonth() {
    return birthMonth;
  }
}
