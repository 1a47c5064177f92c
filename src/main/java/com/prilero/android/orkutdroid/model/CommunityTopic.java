package com.prilero.android.orkutdroid.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents an Orkut Community Topic
 * started by a person.
 * 
 */
public final class CommunityTopic implements Serializable {

	/**
	 * Because the class is Serializable, writing an instance also requires the author and every
	 * message to be serializable.
	 */
	private String id;
	
	private ActivityPerson author;
	
	private String title;
	
	private int numberOfReplies;
	
	private String lastUpdate;
	
	private String lastMessageSnippet;
	
	private String body;
	
	private ArrayList<CommunityMessage> messages;
	
	private boolean isClosed;
	
	
	/**
	 * Constructor to create a {@link CommunityTopic} from a 
	 * JSON string representation of the topic
	 * 
	 * @param jsonResult JSON string representation
	 * 	of the topic
	 * @throws JSONException 
	 */
	public CommunityTopic(String jsonResult) throws JSONException {
		// Throws if the string is not a JSON object. Past that point, parse errors are absorbed by
		// the other constructor.
		this(new JSONObject(jsonResult));
	}
	
	
	/**
	 * Constructor to create a {@link CommunityTopic} from a 
	 * JSONObject representing the topic
	 * 
	 * @param communityTopic a JSONObject representing the topic
	 */
	public CommunityTopic(JSONObject communityTopic) {
		
		try {
			// Absent keys become "", 0 or false, so these fields are never null.
			this.id = communityTopic.optString("id");
			this.title = communityTopic.optString("title");
			this.numberOfReplies = communityTopic.optInt("numberOfReplies");
			this.lastUpdate = communityTopic.optString("lastUpdate");
			// The JSON key is "latestMessageSnippet", not the field name.
			this.lastMessageSnippet = communityTopic.optString("latestMessageSnippet");
			this.body = communityTopic.optString("body");
			this.isClosed = communityTopic.optBoolean("isClosed");
			JSONObject authorJson = communityTopic.optJSONObject("author");
			if(authorJson != null) {
				this.author = new ActivityPerson(authorJson);
			}
			
			// Created before the array is read, so a topic without "messages" has an empty list. A
			// non-object entry ends the loop, and earlier messages are kept.
			this.messages = new ArrayList<CommunityMessage>();
			JSONArray messagesJson = communityTopic.optJSONArray("messages");
			if (messagesJson != null) {
				for (int i=0;i<messagesJson.length();i++) {
					this.messages.add(new CommunityMessage(messagesJson.getJSONObject(i)));
				}
			}
			
		} catch(JSONException e) {

		}
	}
	
	
	/**
	 * @return the id of the {@link CommunityTopic}
	 */
	public final String getId() {
		return id;
	}


	/**
	 * @return the title of the {@link CommunityTopic}
	 */
	public final String getTitle() {
		return title;
	}



	/**
	 * @return the {@link ActivityPerson} who is the
	 *  author of this {@link CommunityTopic}
	 */
	public final ActivityPerson getAuthor() {
		return author;
	}


	/**
	 * @return the number of replies for this {@link CommunityTopic}
	 */
	public final int getNumberOfReplies() {
		return numberOfReplies;
	}
	
	
	/**
	 * @return the last update time of this {@link CommunityTopic}
	 */
	public final String getLastUpdate() {
		return lastUpdate;
	}
	
	
	/**
	 * @return the body of this {@link CommunityTopic}
	 */
	public final String getBody(){
		return body;
	}
	
	
	/**
	 * @return whether this {@link CommunityTopic} is closed
	 */
	public final boolean isClosed(){
		return isClosed;
	}
	
	/**
	 * Drops the loaded messages of this topic
	 */
	public final void dropMessages() {
		// Afterwards messages is null, not an empty list.
		messages = null;
	}
}
