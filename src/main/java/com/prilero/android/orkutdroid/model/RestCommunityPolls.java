package com.prilero.android.orkutdroid.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The polls object of the community
 * feature
 *
 */
public final class RestCommunityPolls {

	
	private String nextPageToken;
	
	private ArrayList<CommunityPoll> polls;
	
	
	/**
	 * @param jsonString String representation of the
	 * 	active poll json
	 */
	public RestCommunityPolls(String jsonString) {

		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			// "" when the reply has no next page token.
			this.nextPageToken = jsonResult.optString("nextPageToken");
			// Created before "items" is read, so a missing "items" leaves an empty list, while
			// text that is not JSON leaves polls null. A non-object entry ends the loop, and
			// earlier polls are kept.
			polls = new ArrayList<CommunityPoll>();
			JSONArray pollJson = jsonResult.getJSONArray("items");
			for(int i = 0;i<pollJson.length();i++){
				polls.add(new CommunityPoll(pollJson.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @return the next page token
	 */
	public final String getNextPageToken(){
	 return nextPageToken;
	}
		
	/**
	 * @return the polls
	 */
	public final List<CommunityPoll> getPolls(){
		return polls;
	}

	
}
