package com.prilero.android.orkutdroid.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommunityMembership {
    private String status;
    private boolean canCreateTopic;
    private boolean canCreatePoll;

    /**
     * Malformed JSON text throws to the caller.
     */
    public CommunityMembership(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Constructor
     * @param jsonObject json object with membership data
     * @throws JSONException
     */
    private CommunityMembership(JSONObject jsonObject) throws JSONException {
        // The "communityMembershipStatus" object is required, and its absence throws to the
        // caller. Missing keys inside it default to "" and false.
        JSONObject statusJson = jsonObject.getJSONObject("communityMembershipStatus");
        status = statusJson.optString("status");
        canCreateTopic = statusJson.optBoolean("canCreateTopic");
        canCreatePoll = statusJson.optBoolean("canCreatePoll");
    }

    /**
     * @return the membership status
     */
    public final String getStatus() {
        return status;
    }

    /**
     * @return whether or not user is authorized to create topics
     */
    public final boolean canCreateTopic() {
        return canCreateTopic;
    }
}
