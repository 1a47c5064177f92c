/*
 * Parses one person object from a reply into flat fields: names, thumbnail, status, text fields,
 * phones kept as two parallel arrays, and the first address. Everything is read once, in the
 * constructor. The getters only return those values or derive from them, with getDisplayName and
 * getBirthday doing the deriving.
 */
package com.google.orkut.client.api;

import com.prilero.android.orkutdroid.model.Phone;

import java.io.Serializable;
import java.util.Calendar;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

/**
 * A person's profile, as far as it was requested. It keeps plain values only, so that it can be
 * cached and passed on serialized.
 */
public final class OrkutPerson implements Serializable {
  private static final long serialVersionUID = 1L;

  private final String id;

  private final String displayName;

  private final String givenName;

  private final String familyName;

  private final String thumbnailUrl;

  private final String status;

  private final String aboutMe;

  private final String birthday;

  private final String relationshipStatus;

  private final String[] phoneTypes;

  private final String[] phoneNumbers;

  private final Address address;

  public OrkutPerson(JSONObject json) {
    id = json.optString("id");
    displayName = json.optString("displayName");
    JSONObject name = json.optJSONObject("name");
    // Without a "name" object, both parts are "", which getDisplayName relies on when it falls
    // back to them.
    givenName = name == null ? "" : name.optString("givenName");
    familyName = name == null ? "" : name.optString("familyName");
    // The null default means a person without a thumbnail gives null here, not "".
    thumbnailUrl = json.optString("thumbnailUrl", null);
    // A person without a status (or with an empty one) has no headline.
    String headline = json.optString("status", null);
    status = headline == null || headline.length() == 0 ? null : headline;
    aboutMe = json.optString("aboutMe");
    birthday = json.optString("birthday");
    relationshipStatus = json.optString("relationshipStatus");

    JSONArray phones = json.optJSONArray("phoneNumbers");
    int count = phones == null ? 0 : phones.length();
    // Both arrays always have the same length, so any index below getPhoneNumberCount is valid for
    // both. An item that is not an object keeps its slot, with an empty type and number.
    phoneTypes = new String[count];
    phoneNumbers = new String[count];
    for (int i = 0; i < count; i++) {
      JSONObject phone = phones.optJSONObject(i);
      phoneTypes[i] = phone == null ? "" : phone.optString("type");
      phoneNumbers[i] = phone == null ? "" : phone.optString("value");
    }

    JSONArray addresses = json.optJSONArray("addresses");
    // Only the first address is kept. optJSONObject(0) gives null for an empty array or for a
    // first item that is not an object, and address then stays null.
    JSONObject first = addresses == null ? null : addresses.optJSONObject(0);
    address = first == null ? null : new Address(first);
  }

  public final String getId() {
    return id;
  }

  /**
   * The display name, else given and family name; never null.
   */
  public final String getDisplayName() {
    if (displayName.length() > 0) {
      return displayName;
    }
    // Example: displayName "", givenName "Ana" and familyName "" give "Ana", because trim drops
    // the space left by the missing part.
    return (givenName + " " + familyName).trim();
  }

  public final String getGivenName() {
    return givenName;
  }

  public final String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public final String getStatus() {
    return status;
  }

  public final String getAboutMe() {
    return aboutMe;
  }

  /**
   * The birthday ("yyyy-MM-dd" on the wire) in seconds, 0 when unknown. Only its month and day are
   * kept (those are what a profile shows): they are placed at local noon of the leap year 2000, so
   * that every birthday, also one before 1970 or on 29 February, gives a positive time.
   */
  public final long getBirthday() {
    // Fewer than five characters cannot hold "MM-dd", so an empty or missing birthday returns 0.
    if (birthday.length() < 5) {
      return 0;
    }
    try {
      String monthDay = birthday.substring(birthday.length() - 5);
      Calendar date = Calendar.getInstance();
      // clear drops every field taken from the current time, so only the values set next decide
      // the result.
      date.clear();
      // Example: "1985-07-23" keeps "07-23", which gives month index 6 (July) and day 23, so the
      // result is noon on 23 July 2000 local time, in seconds. A month or day part that is not a
      // number throws NumberFormatException, and the method returns 0.
      date.set(2000, Integer.parseInt(monthDay.substring(0, 2)) - 1,
          Integer.parseInt(monthDay.substring(3)), 12, 0, 0);
      return date.getTimeInMillis() / 1000;
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  public final String getRelationshipStatus() {
    return relationshipStatus;
  }

  public final int getPhoneNumberCount() {
    return phoneNumbers.length;
  }

  public final Phone getPhoneAndType(int index) {
    // The index must be below getPhoneNumberCount. Each call returns a new Phone built from the
    // stored type and number.
    return new Phone(phoneTypes[index], phoneNumbers[index]);
  }

  public final Address getAddress() {
    return address;
  }
}
