package com.prilero.android.orkutdroid.model;

import org.json.JSONObject;

/**
 * This class represents an option in an {@link CommunityPoll}
 *
 */
public final class CommunityPollOptions {

	private String description;
	
	private int optionId;
	
	private int numberOfVotes;
	
	private String imageUrl;
	
	private boolean hasImage;
	
	/**
	 * Constructor to create an {@link CommunityPollOptions}
	 * from a {@link JSONObject}
	 * 
	 * @param communityPollOptions JSONObject representing a poll option
	 */
	public CommunityPollOptions(JSONObject communityPollOptions) {
		try {
			// Missing keys fall back to the org.json defaults: 0 for the ints and "" for the
			// description.
			this.optionId = communityPollOptions.optInt("optionId");
			this.description = communityPollOptions.optString("description");
			this.numberOfVotes = communityPollOptions.optInt("numberOfVotes");
			JSONObject imageObj = communityPollOptions.optJSONObject("image"); 
			if (communityPollOptions.optJSONObject("image") != null)
				this.imageUrl = imageObj.optString("url");
			// True only for a non-empty url. No "image" object leaves imageUrl null, and an image
			// without "url" gives "", so both count as no image.
			this.hasImage = imageUrl != null && !imageUrl.contentEquals("") ? true : false;				
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	public final String getDescription() {
		return description;
	}
	
	
	public final int getOptionId() {
		return optionId;
	}
	
	
	public final String getImageUrl(){
		return imageUrl;
	}
	
	
	public final int getNumberOfVotes(){
		return numberOfVotes;
	}
	
	
	public final boolean hasImage(){
		return hasImage;
	}
}
