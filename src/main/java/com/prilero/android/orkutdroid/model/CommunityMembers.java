/*
 * Parses one page of community members into ActivityPerson objects plus the token used to request
 * the next page.
 */
package com.prilero.android.orkutdroid.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommunityMembers {
    private String nextPageToken;
    private List<ActivityPerson> membersList;

    public CommunityMembers(String jsonString) throws JSONException {
        this(new JSONObject(jsonString));
    }

    /**
     * Constructor
     * @param jsonObject json object with a page of community members
     * @throws JSONException
     */
    private CommunityMembers(JSONObject jsonObject) throws JSONException {
        this.nextPageToken = jsonObject.optString("nextPageToken");

        JSONArray membershipsJson = jsonObject.optJSONArray("items");
        membersList = new ArrayList<ActivityPerson>();
        if (membershipsJson != null) {
            for (int i = 0; i < membershipsJson.length(); i++) {
                // Each item must hold a "person" object. An item without one throws out of the
                // constructor to the caller, because nothing here catches JSONException.
                membersList.add(new ActivityPerson(membershipsJson.getJSONObject(i).getJSONObject("person")));
            }
        }
    }

    /**
     * @return the non-null nextPageToken
     */
    public final String getNextPageToken()
    {
        // optString stores an empty string when the key is absent, so equals never runs on null. A
        // token equal to this one constant is also reported as empty.
        return nextPageToken.equals("CAISABgE") ? "" : nextPageToken;
    }

    /**
     * @return the membersList
     */
    public final List<ActivityPerson> getMembersList() {
        return membersList;
    }

}
