/*
 * Parses one activity JSON object into string fields, counters and typed lists, all read back
 * through getters. The constructor works in four separate try blocks: core fields, replies, actor,
 * then media items. A JSONException in one block stops only the rest of that block, and the later
 * blocks still run. The items loop sorts each entry by its objectType into people, images, videos,
 * communities, notes or album fields. The five lists are created before any parsing, so their
 * getters never return null.
 */
package com.prilero.android.orkutdroid.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class to wrap a REST Orkut Activity JSON
 *
 */
public final class OrkutRESTActivity{
	
	private ArrayList<ActivityImageMedia> imageItems;	
	
	private ArrayList<ActivityVideoMedia> videoItems;

	private ArrayList<ActivityPerson> activityPeople;
	
	private ArrayList<Community> communities;
	
	private ArrayList<String> notes;
	
	private String activityId = null;
	
	private String activityPublished = null;
	
	private String activityVerb = null;
	
	private String activityContentDisplay = null;
	
	private String actorId = null;
	
	private String actorDisplayName = null;
	
	private String actorThumbnailUrl = null;
	
	private String actorProfileUrl = null;
	
	private String activityRepliesUrl = null;
	
	private String mediaAlbumId = null;

	private String mediaAlbumName = null;
	
	private boolean hasReplies = false;
	
	private boolean hasMedia = false;
	
	private boolean hasPeople = false;
		
	private String oraJson = null;
	
	private int commentCount = 0;
	
	public OrkutRESTActivity ( JSONObject obj ) {
		// Stays null when "object" is missing; the replies and items blocks test for that before
		// reading from it.
		JSONObject activityObject = null;
		activityPeople = new ArrayList<ActivityPerson>();
		imageItems = new ArrayList<ActivityImageMedia>();
		videoItems = new ArrayList<ActivityVideoMedia>();
		communities = new ArrayList<Community>();
		notes = new ArrayList<String>();
		
		try {
			json = obj;
			// Indented copy of the whole input, four spaces per level; the public json field keeps
			// the object itself.
			oraJson = obj.toString(4);
			// Only "id" uses optString, which yields an empty string when absent; the getString
			// calls throw and end this block, e.g. a missing "verb" leaves activityObject and the
			// content null, so hasReplies and hasMedia then stay false.
			activityId = obj.optString( "id" );
			activityPublished = obj.getString( "published" );
			activityVerb = obj.getString( "verb" );
			activityObject = obj.getJSONObject( "object" );
			activityContentDisplay = activityObject.getString( "content" );
			}
		catch (JSONException e) {
			e.printStackTrace();
			}
		
		try {
			if ( activityObject == null || ! activityObject.has( "replies" )) {
				hasReplies = false;
				}
			else {
				hasReplies = true;
				// A missing "url" gives an empty string and a missing "totalItems" gives 0, so a
				// replies object with neither still sets hasReplies.
				activityRepliesUrl = activityObject.getJSONObject( "replies" ).optString( "url" );
				commentCount = activityObject.getJSONObject( "replies" ).optInt( "totalItems", 0);
				}
			}
		catch (JSONException e) {
			e.printStackTrace();
			}
		
		try {
			JSONObject actor = obj.getJSONObject( "actor" );
			actorId = actor.getString( "id" );
			actorDisplayName = actor.getString( "displayName" );
			
			// A missing image under the actor throws here after id and name are set, leaving the
			// thumbnail and profile URL null.
			actorThumbnailUrl = actor.getJSONObject( "image" ).getString( "url" );
			actorProfileUrl = actor.getString( "url" );		
			}
		catch (JSONException e) {
			e.printStackTrace();
			}
		
		try { 
			if ( activityObject == null || ! activityObject.has( "items" )) {
				hasMedia = false;
			} else {
				// Set as soon as "items" exists, even if the array is empty or holds only notes
				// and communities.
				hasMedia = true;
				JSONArray array_items = activityObject.getJSONArray( "items" );
				for ( int i = 0; i < array_items.length(); i++) {
					JSONObject item = array_items.getJSONObject( i );
					// Branches are tried in order and the first match wins; for the make-friend
					// verb a person also adds an image built from the person's image URL.
					if ( item.getString( "objectType" ).contentEquals( "person" )) {
						JSONObject person = item.getJSONObject( "person" );
						activityPeople.add( new ActivityPerson( item ) );
						if ( activityVerb.contentEquals ( "make-friend" ) ) {
							String imageUrl = person.getJSONObject( "image" ).getString( "url" );
							imageItems.add( new ActivityImageMedia( imageUrl ) );
							}
						} 
					else if ( item.getString( "objectType" ).contentEquals( "collection" )) {
						// With several collection items, the last one's id and name are kept.
						mediaAlbumId = item.getString( "id" );
						mediaAlbumName = item.getString( "displayName" );
						}
					else if ( item.getString( "objectType" ).contentEquals( "image" )) {
						imageItems.add( new ActivityImageMedia( item ) );
						}
					else if ( item.getString( "objectType" ).contentEquals( "video" )) {
						videoItems.add( new ActivityVideoMedia( item ) );
						}
					else if ( item.getString( "objectType" ).contentEquals( "person" )) {
						activityPeople.add( new ActivityPerson( item ) );
						hasMedia = false;
					}
					else if ( item.getString( "objectType" ).contentEquals( "community" )) {
						// A community adds both the Community and an image entry from its photo
						// URL, so imageItems can mix media photos with community pictures.
						Community community = new Community( item.getJSONObject( "community" ) );
						communities.add( community );
						imageItems.add( new ActivityImageMedia( community.getPhotoUrl() ) );
						}
					else if ( item.getString( "objectType" ).contentEquals( "note" )) {
						// Only the text of the note's content is kept.
						notes.add( item.getString( "content" ) );
						}
					}
				}
			}
		catch (JSONException e) {
			// A failing item ends the loop; items parsed before it stay in the lists.
			e.printStackTrace();
			}
		
	}

	/**
	 * @return the activityContentDisplay
	 */
	public final String getActivityContentDisplay() {
		return activityContentDisplay;
	}

	/**
	 * @return the activityId
	 */
	public final String getActivityId() {
		return activityId;
	}

	/**
	 * @return the activityPeople
	 */
	public final ArrayList<ActivityPerson> getActivityPeople() {
		// Returns the live list rather than a copy, so changes made by callers show in this
		// object; the other list getters do the same.
		return activityPeople;
	}

	/**
	 * @return the communities
	 */
	public final ArrayList<Community> getCommunities() {
		return communities;
	}
	
	/**
	 * @return the activityPublished
	 */
	public final String getActivityPublished() {
		return activityPublished;
	}

	/**
	 * @return the activityVerb
	 */
	public final String getActivityVerb() {
		return activityVerb;
	}

	/**
	 * @return the actorDisplayName
	 */
	public final String getActorDisplayName() {
		return actorDisplayName;
	}

	/**
	 * @return the actorId
	 */
	public final String getActorId() {
		return actorId;
	}

	/**
	 * @return the actorThumbnailUrl
	 */
	public final String getActorThumbnailUrl() {
		return actorThumbnailUrl;
	}		
	
	/**
	 * @return the commentCount
	 */
	public final int getCommentCount() {
		return commentCount;
	}
	
	/**
	 * @return the image media items of the activity
	 */
	public final ArrayList<ActivityImageMedia> getImageMediaItems() {
		return imageItems;
	}
	
	/**
	 * @return the album of the photos in the image
	 * 		   media items of the scrap
	 */
	public final String getMediaAlbumId() {
		return mediaAlbumId;
	}
	
	public final String getMediaAlbumName() {
		return mediaAlbumName;
	}
	
	/**
	 * @return the oraJson
	 */
	public final String getOraJson() {
		return oraJson;
	}

	/**
	 * @return the video items in the video media
	 * 		   items of the scrap
	 */
	public final ArrayList<ActivityVideoMedia> getVideos() {
		return videoItems;
	}
	
	/**
	 * @return the notes array
	 */
	public final ArrayList<String> getNotes() {
		return notes;
	}
	
	/**
	 * @return if the activity has any media item
	 */
	public final boolean hasMedia() {
		return hasMedia;
	}
	
	/**
	 * @return if the card has a replies object
	 */
	public final boolean hasReplies() {
		return hasReplies;
	}
	
	/**
	 * Public and mutable; holds the same JSONObject passed to the constructor, assigned before any
	 * parsing.
	 */
	public JSONObject json = null;
	
	
}
