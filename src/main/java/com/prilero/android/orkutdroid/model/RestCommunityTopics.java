package com.prilero.android.orkutdroid.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The active topics object of the community
 * feature
 *
 */
public final class RestCommunityTopics {

	
	private String nextPageToken;
	
	private ArrayList<CommunityTopic> topics;
	
	
	/**
	 * @param jsonString String representation of the
	 * 	active topics json
	 */
	public RestCommunityTopics(String jsonString) {

		try {
			JSONObject jsonResult = new JSONObject(jsonString);
			// "" when the reply has no next page token.
			this.nextPageToken = jsonResult.optString("nextPageToken");
			// Created before "items" is read, so a missing "items" leaves an empty list, while
			// text that is not JSON leaves topics null. A non-object entry ends the loop, and
			// earlier topics are kept.
			topics = new ArrayList<CommunityTopic>();
			JSONArray topicsJson = jsonResult.getJSONArray("items");
			for(int i = 0;i<topicsJson.length();i++){ 
				topics.add(new CommunityTopic(topicsJson.getJSONObject(i)));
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
	 * @return the topics
	 */
	public final List<CommunityTopic> getTopics(){
		return topics;
	}

	
}
