/*
 * Asks people.get for one person's own profile, limited to the fields named through the alsoGet
 * methods, and parses the whole reply data as that person. The chained methods return this, so
 * calls can be written as new GetProfileTx(id).alsoGetName().alsoGetStatus().
 */
package com.google.orkut.client.api;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

/**
 * A transaction for getting the profile of one person; each alsoGet call asks for one more field.
 */
public final class GetProfileTx extends Transaction {
  /**
   * The constructor registers this array object as the fields parameter, and every alsoGet call
   * appends to that same object afterwards.
   */
  private final JSONArray fields = new JSONArray();

  private OrkutPerson profile;

  GetProfileTx(String userId) {
    super("p.g", "people.get");
    this.request.setUserId(userId).setGroupId("@self");
    this.request.addParameter("fields", fields);
  }

  private GetProfileTx alsoGet(String field) {
    // Calling the same alsoGet method twice appends the field name twice; nothing here removes
    // duplicates.
    fields.put(field);
    return this;
  }

  public final GetProfileTx alsoGetAddress() {
    return alsoGet("addresses");
  }

  public final GetProfileTx alsoGetAboutMe() {
    return alsoGet("aboutMe");
  }

  public final GetProfileTx alsoGetBirthday() {
    return alsoGet("birthday");
  }

  public final GetProfileTx alsoGetEmails() {
    return alsoGet("emails");
  }

  public final GetProfileTx alsoGetGender() {
    return alsoGet("gender");
  }

  public final GetProfileTx alsoGetName() {
    return alsoGet("name");
  }

  public final GetProfileTx alsoGetPhoneNumbers() {
    return alsoGet("phoneNumbers");
  }

  public final GetProfileTx alsoGetProfileUrl() {
    return alsoGet("profileUrl");
  }

  public final GetProfileTx alsoGetStatus() {
    return alsoGet("status");
  }

  public final GetProfileTx alsoGetThumbnailUrl() {
    return alsoGet("thumbnailUrl");
  }

  public final GetProfileTx alsoGetRelationshipStatus() {
    return alsoGet("relationshipStatus");
  }

  /** null until a reply has been parsed. */
  public final OrkutPerson getProfile() {
    return profile;
  }

  @Override
  protected final void setResponseData(JSONObject data) {
    // Here the data object itself is the person, unlike the list-based transactions, which read a
    // "list" array.
    profile = new OrkutPerson(data);
  }
}
