/*
 * Turns an actor or member JSON object into a serializable person record with id, display name,
 * gender, and image and profile URLs. The constructor reads the JSON once, and getters expose only
 * the id, name and thumbnail. Other model classes build these for owners, moderators, authors and
 * members.
 */
package com.prilero.android.orkutdroid.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityPerson implements Serializable {
    private String personId = null;
    private String personName = null;
    private String personThumbnailUrl = null;
    private String personProfileUrl = null;
    private String personGender = null;

    /**
     * A wrapper object that holds the data under "person" is unwrapped first, so callers may pass
     * either the wrapper or the inner object. Fields are read in order. The first missing required
     * key ("id", "image" or its "url") ends parsing and leaves every later field null.
     */
    public ActivityPerson(JSONObject actorJObject) {
        try {
            if (actorJObject.has("person")) {
                actorJObject = actorJObject.getJSONObject("person");
            }

            personId = actorJObject.getString("id");
            personGender = actorJObject.optString("gender");
            personThumbnailUrl = actorJObject.getJSONObject("image")
                    .getString("url");
            personProfileUrl = actorJObject.optString("url");
            if (actorJObject.has("displayName")) {
                personName = actorJObject.getString("displayName");
            } else if (actorJObject.has("name")) {
                // The name parts are used only when "displayName" is absent. With both parts, e.g.
                // "A" and "B", the name becomes "A B"; with neither, it stays null.
                String firstName = actorJObject.getJSONObject("name").optString(
                        "givenName", null);
                String lastName = actorJObject.getJSONObject("name").optString(
                        "familyName", null);
                // Either the first name or the last name may be missing;
                // fall back to whichever one is present.
                if (firstName == null && lastName != null) {
                    personName = lastName;
                } else if (lastName == null && firstName != null) {
                    personName = firstName;
                } else if (lastName != null && firstName != null) {
                    personName = firstName + " " + lastName;
                }
            }

        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    /**
     * @return the personId
     */
    public final String getPersonId() {
        return personId;
    }

    /**
     * @return the personName
     */
    public final String getPersonName() {
        return personName;
    }

    /**
     * @return the personThumbnailUrl
     */
    public final String getPersonThumbnailUrl() {
        return personThumbnailUrl;
    }

}
