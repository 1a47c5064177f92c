/*
 * Builds a community record from its JSON form: basic attributes, an optional owner, and lists of
 * co-owners and moderators as ActivityPerson objects. The String constructor parses the text and
 * delegates, so it throws only for malformed text. Missing or mistyped fields are caught and
 * logged inside the JSONObject constructor, which then leaves a partly filled object. Getters
 * expose the scalar fields, not the owner or the lists.
 */
package com.prilero.android.orkutdroid.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Community {
    private String name = null;
    private  int id = 0;
    private String photoUrl = null;
    private int membersCount = 0;
    private String category = null;
    private String description = null;
    private String creationDate = null;
    private String language = null;
    private String location;

    private ActivityPerson owner;
    private ArrayList<ActivityPerson> coOwners;
    private ArrayList<ActivityPerson> moderators;

    public Community(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    public Community(JSONObject communityObject) {
        try {
            // "id", "name", "photo_url" and "member_count" are required. If one is missing, the
            // following fields keep their defaults, and coOwners and moderators stay null rather
            // than empty.
            this.id = communityObject.getInt("id");
            this.name = communityObject.getString("name");
            this.photoUrl = communityObject.getString("photo_url");
            this.membersCount = communityObject.getInt("member_count");
            // optString yields an empty string for an absent key, so these fields are not null
            // once this point is reached.
            this.category = communityObject.optString("category");
            this.description = communityObject.optString("description");
            this.creationDate = communityObject.optString("creation_date");
            this.language = communityObject.optString("language");
            this.location = communityObject.optString("location");

            // Creates owner object
            if (communityObject.optJSONObject("owner") != null) {
                // ActivityPerson catches its own parse errors, so a malformed owner becomes a
                // person with null fields instead of aborting this constructor.
                this.owner = new ActivityPerson(communityObject.getJSONObject("owner"));
            }

            // Creates co_owners list
            coOwners = new ArrayList<ActivityPerson>();
            JSONArray coOwnersJson = communityObject.optJSONArray("co_owners");
            if (coOwnersJson != null) {
                for (int i = 0; i < coOwnersJson.length(); i++) {
                    // A non-object element makes getJSONObject throw, which ends parsing with the
                    // moderators list still null.
                    coOwners.add(new ActivityPerson(coOwnersJson.getJSONObject(i)));
                }
            }

            // Creates moderators list
            moderators = new ArrayList<ActivityPerson>();
            JSONArray moderatorsJson = communityObject.optJSONArray("moderators");
            if (moderatorsJson != null) {
                for (int i = 0; i < moderatorsJson.length(); i++) {
                    moderators.add(new ActivityPerson(moderatorsJson.getJSONObject(i)));
                }
            }

        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    /**
     * @return the id
     */
    public final int getId() {
        return id;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return the photoUrl
     */
    public final String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * @return the members count
     */
    public final int getMembersCount() {
        return membersCount;
    }

    /**
     * @return the category
     */
    public final String getCategory() {
        return category;
    }

    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * @return the creation_date
     */
    public final String getCreationDate() {
        return creationDate;
    }

    /**
     * @return the location
     */
    public final String getLocation() {
        return location;
    }
}
