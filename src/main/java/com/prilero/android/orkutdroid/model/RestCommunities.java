/*
 * Wraps a JSON response whose "items" array lists communities, turning each entry into a
 * CommunityBase with id, name and photo URL. Malformed JSON is rethrown as a RuntimeException, and
 * a missing "items" becomes an empty array, so getCommunities then returns an empty list.
 */
package com.prilero.android.orkutdroid.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RestCommunities {
	
	private JSONObject restCommunities = null;
	
	private JSONArray communityItems = null;
			
	public RestCommunities( String result ) {
		try {
			restCommunities = new JSONObject( result );
			try {
				if ( restCommunities == null || ! restCommunities.has( "items" ) ) {
					communityItems = new JSONArray();
				} else {
					communityItems = restCommunities.getJSONArray( "items" );
					}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		} catch ( JSONException e ) {
			throw new RuntimeException( e );
		}
	}
	
	/**
	 * Returns null when the entry is not a JSON object, since the JSONException is caught; that
	 * null is what CommunityBase then receives.
	 */
	private JSONObject getCommunityByIndex ( int index ) {
		JSONObject object = null;
		
		try {
			object = communityItems.getJSONObject( index );
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return object;
	}
	
	public final List<CommunityBase> getCommunities () {
		List<CommunityBase> community = new ArrayList<CommunityBase>();
		for ( int i = 0; i < communityItems.length(); i++) {
			community.add( new CommunityBase( getCommunityByIndex( i ) ) );
		}
		return community;
	}
	
	public static final class CommunityBase {
		
		private String name = null;
		
		private int id = 0;
		
		private String photoUrl = null;
				
		public CommunityBase( JSONObject object ) {
			try {
				// Read in order id, name, photo_url; a missing key stops the rest, e.g. no "name"
				// keeps the id but leaves name and photoUrl null.
				this.id = object.getInt( "id" );
				this.name = object.getString( "name" );
				this.photoUrl = object.getString( "photo_url" );
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		
		public final int getId () {
			return id;
		}
		
		public final String getName () {
			return name;
		}
		
		public final String getPhotoUrl () {
			return photoUrl;
		}

	}

}
