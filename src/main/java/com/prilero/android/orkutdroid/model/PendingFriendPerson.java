package com.prilero.android.orkutdroid.model;

/**
 * This class represents a Person making
 * a friend request
 * 
 */
public final class PendingFriendPerson {

	/**
	 * Fields are only assigned in the constructor and there are no setters, so an instance does
	 * not change after creation.
	 */
	private String mDisplayName = null;
	
	private String mId = null;
	
	private String mThumbUrl = null;
	
	private String mRequestMessage = null;

	
	/**
	 * Basic constructor for the PendingFriendPerson
	 * 
	 * @param id id for this person
	 * @param displayName display name for this person
	 * @param thumbUrl the thumbnail url for this person
	 * @param requestMessage the message which this person
	 * 	typed as part of request
	 */
	public PendingFriendPerson(String id, String displayName, String thumbUrl, String requestMessage){
		super();
		// Stored exactly as passed with no checks, so any value may be null.
		mId = id;
		mDisplayName = displayName;
		mThumbUrl = thumbUrl;
		mRequestMessage = requestMessage;
	}
	
	
	/**
	 * @return the display name
	 */
	public final String getDisplayName(){
		return mDisplayName;
	}
	
	
	/**
	 * @return the id 
	 */
	public final String getId(){
		return mId;
	}
	
	
	/**
	 * @return the request message
	 */
	public final String getRequestMessage(){
		return mRequestMessage;
	}
	
	
	/**
	 * @return the thumbnail url
	 */
	public final String getThumbUrl(){
		return mThumbUrl;
	}

}
