/*
 * Wraps a paged JSON response of community messages. The constructor parses the string once,
 * keeping the whole object for the page-token getters and, only when "items" is present, its
 * array; malformed JSON is rethrown as a RuntimeException. getCommunityMessages turns each item
 * into a CommunityMessageBase, whose constructor reads the message fields and builds HTML
 * components from the nested object content.
 */
package com.prilero.android.orkutdroid.model;

import com.prilero.android.orkutdroid.utility.HtmlParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestCommunityMessages {
	
	private JSONObject restCommunityMessages = null;
	
	private JSONArray communityMessageItems = null;
	
	private String nextPageToken = null;
	
	private String prevPageToken = null;
	
	private String firstPageToken = null;
	
	private String lastPageToken = null;
			
	public RestCommunityMessages( String result ) {
		try {
			restCommunityMessages = new JSONObject( result );
			try {
				// The empty branch leaves communityMessageItems null when "items" is absent, which
				// getCommunityMessages reports as null.
				if ( restCommunityMessages == null || ! restCommunityMessages.has( "items" ) ) {
				} else {
					communityMessageItems = restCommunityMessages.getJSONArray( "items" );
					}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		} catch ( JSONException e ) {
			throw new RuntimeException( e );
		}
	}
	
	private JSONObject getCommunityMessageByIndex ( int index ) {
		JSONObject object = null;
		
		try {
			object = communityMessageItems.getJSONObject( index );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return object;
	}
	
	public final List<CommunityMessageBase> getCommunityMessages () {
		// Null here means no "items" key, while "items": [] gives an empty list, so callers must
		// check for null.
		if ( communityMessageItems == null ) {
			return null;
		} else {
			final ArrayList<CommunityMessageBase> communityMessages = new ArrayList<CommunityMessageBase>();
			for ( int i = 0; i < communityMessageItems.length(); i++) {
				communityMessages.add( new CommunityMessageBase( getCommunityMessageByIndex( i ) ) );
				}
			return communityMessages;
		}
	}
	
	public final String getNextPageToken () {
		try {
			// Each call reads the parsed response again and overwrites the field, returning an
			// empty string when the token is absent or unreadable; the prev and last token getters
			// work the same way.
			if ( restCommunityMessages.has( "nextPageToken" ) ) {
				nextPageToken = restCommunityMessages.getString( "nextPageToken" );
			} else {
				nextPageToken = "";
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
			nextPageToken = "";
		}
		return nextPageToken;
	}

	public final String getPrevPageToken () {
		try {
			if ( restCommunityMessages.has( "prevPageToken" ) ) {
				prevPageToken = restCommunityMessages.getString( "prevPageToken" );
			} else {
				prevPageToken = "";
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
			prevPageToken = "";
		}
		return prevPageToken;
	}
	
	public final String getLastPageToken () {
		try {
			if ( restCommunityMessages.has( "lastPageToken" ) ) {
				lastPageToken = restCommunityMessages.getString( "lastPageToken" );
			} else {
				lastPageToken = "";
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
			lastPageToken = "";
		}
		return lastPageToken;
	}
	
	public static final class CommunityMessageBase implements Serializable {
		
		String addedDate = null;
		
		ActivityPerson author = null;
		
		String body = null;
		
		String id = null;
		
		boolean isSpam = false;
		
		String subject = null;
		
		private String communityMessageContents = null;
		
		public List<HtmlParser.HtmlComponent> components;
		
		/**
		 * Leaves every field null and isSpam false, for building a message through the setters,
		 * which return this so calls can chain.
		 */
		public CommunityMessageBase() {
			
		}
				
		public CommunityMessageBase( JSONObject message ) {
			try {
				// addedDate, body, id and subject use getString and throw when missing, ending the
				// parse; e.g. no "body" keeps addedDate and author but leaves body, id, subject
				// and components null.
				addedDate = message.getString( "addedDate" );
				
				if(message.has("author")) {
					// The author value is read as a string and parsed again into a JSONObject
					// before building the ActivityPerson.
					JSONObject authorJson = new JSONObject(message.getString("author"));
					this.author = new ActivityPerson(authorJson);
				}
				body = message.getString( "body" );
				id = message.getString( "id" );
				// optBoolean gives false when "isSpam" is absent.
				isSpam = message.optBoolean( "isSpam" );
				subject = message.getString( "subject" );
				// A message with no "object", or one lacking "content", yields an empty string,
				// which is what HtmlParser.buildComponents then receives.
				communityMessageContents = message.optJSONObject( "object" ) != null ? message.getJSONObject( "object" ).optString( "content" )
				: "";
				components = HtmlParser.buildComponents (communityMessageContents);
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		
		/**
		 * @return the addedDate
		 */
		public final String getAddedDate() {
			return addedDate;
		}

		/**
		 * @return the author
		 */
		public final ActivityPerson getAuthor() {
			return author;
		}
		
		/**
		 * @param author the author to set
		 */
		public final CommunityMessageBase setAuthor(ActivityPerson author) {
			this.author = author;
			return this;
		}

		/**
		 * @return the body
		 */
		public final String getBody() {
			return body;
		}
		
		/**
		 * @param body the body to set
		 */
		public final CommunityMessageBase setBody(String body) {
			this.body = body;
			return this;
		}
		
		
		/**
		 * @return the id
		 */
		public final String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public final CommunityMessageBase setId(String id) {
			this.id = id;
			return this;
		}

		/**
		 * @return the subject
		 */
		public final String getSubject() {
			return subject;
		}
		
		/**
		 * @param subject the subject to set
		 */
		public final CommunityMessageBase setSubject(String subject) {
			this.subject = subject;
			return this;
		}
		
	}


}
