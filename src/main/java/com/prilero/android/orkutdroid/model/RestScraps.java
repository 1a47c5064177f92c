/*
 * Parses one page of a scrap listing JSON response into ScrapBase objects. The constructor parses
 * the whole text once and keeps its "items" array. getScraps then wraps each array element in a
 * ScrapBase, which reads the author, timestamps, content, comment count and audience out of that
 * element. The two static helpers are used by ScrapBase and can also be called on a raw scrap
 * object. The paging token is read again from the stored response on each call to
 * getNextPageToken.
 */
package com.prilero.android.orkutdroid.model;

import com.prilero.android.orkutdroid.utility.HtmlParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps one page of a scrap listing response. A response that is not JSON makes the constructor
 * throw; other parse errors are only printed.
 */
public final class RestScraps {
	/**
	 * Holds the last value returned by getNextPageToken; within this class only that method writes
	 * or reads it.
	 */
	private String nextPageToken = null;

	private JSONObject restScraps = null;

	/**
	 * Starts as an empty array, so getScraps and getScrapsCount give an empty result rather than
	 * failing when the response has no items.
	 */
	private JSONArray scrapItems = new JSONArray();

	public RestScraps(String jsonScraps) {

		try {
			restScraps = new JSONObject(jsonScraps);
			try {
				// A response without "items" (no scraps) leaves scrapItems empty.
				if (restScraps != null && restScraps.has("items")) {
					scrapItems = restScraps.getJSONArray("items");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			throw new RuntimeException(e1);
		}
	}

	/**
	 * Returns the "nextPageToken" value, or an empty string when the key is absent or its value
	 * cannot be read as a string.
	 */
	public final String getNextPageToken() {
		try {
			if (restScraps.has("nextPageToken")) {
				nextPageToken = restScraps.getString("nextPageToken");
				return nextPageToken;
			} else {
				nextPageToken = "";
				return nextPageToken;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Returns null if the index is out of range or the element is not an object; getScraps only
	 * passes indices below the array length.
	 */
	private JSONObject getScrapByIndex(int index) {
		try {
			return scrapItems.getJSONObject(index);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a new list on each call, with one ScrapBase per item in array order; for example,
	 * three items give a list of size three.
	 */
	public final ArrayList<ScrapBase> getScraps() {

		final ArrayList<ScrapBase> scraps = new ArrayList<ScrapBase>();
		for (int i = 0; i < scrapItems.length(); i++) {
			scraps.add(new ScrapBase(getScrapByIndex(i)));
		}

		return scraps;
	}

	public final int getScrapsCount() {

		return scrapItems.length();
	}

	/**
	 * A scrap is commentable when its "object" has a "replies" key. A missing "object" is logged
	 * and gives false.
	 */
	public static boolean isScrapCommentable(JSONObject scrapObject) {
		try {
			if (scrapObject.getJSONObject("object").has("replies")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads access.totalParticipants and falls back to 0 when that key is missing or not a number.
	 * A missing "access" object is logged and also gives 0.
	 */
	public static int participantCount(JSONObject scrapObject) {
		int participantCount = 0;
		try {
			participantCount = scrapObject.getJSONObject("access").optInt(
					"totalParticipants", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return participantCount;
	}
	
	/**
	 * Holds the fields of one scrap, filled once in the constructor. As an inner class, each
	 * instance belongs to the RestScraps that created it.
	 */
	public final class ScrapBase {
		private String scrapAuthorName = null;
		private String scrapAuthorThumbnail = null;
		private String scrapAuthorId = null;
		private String scrapAuthorProfileUrl = null;
		private String scrapPublished = null;
		private String scrapId = null;
		private String scrapVerb = null;
		private String scrapContents = null;
		/**
		 * Holds the content HTML split into parsed components; unlike the other fields it is
		 * public and can be reassigned.
		 */
		public List<HtmlParser.HtmlComponent> components = null;
		private boolean isCommentable = false;
		private int participantCount = 0;
		private int commentCount = 0;
		/**
		 * The scrap's full JSON text, which getScrapJson returns unchanged.
		 */
		private String scrapJson = null;

		private boolean isPublicScrap = false;
		private boolean isToFriends = false;

		/**
		 * The fields are read in order inside one try block, so the first missing key stops the
		 * rest. For example, if "actor" lacks "image", the published time, id, verb, content and
		 * counts keep their defaults (null, false, 0). The audience flags are parsed in a separate
		 * block, so they are still set after such a failure.
		 */
		public ScrapBase(JSONObject scrapObject) {

			try {
				scrapJson = scrapObject.toString();
				JSONObject actorObject = scrapObject.getJSONObject("actor");
				scrapAuthorName = actorObject.getString("displayName");
				scrapAuthorId = actorObject.getString("id");
				scrapAuthorProfileUrl = actorObject.getString("url");

				scrapAuthorThumbnail = actorObject.getJSONObject("image")
						.getString("url");
				scrapPublished = scrapObject.getString("published");
				scrapId = scrapObject.getString("id");
				scrapVerb = scrapObject.getString("verb");
				scrapContents = scrapObject.getJSONObject("object").getString(
						"content");

				components = HtmlParser.buildComponents(scrapContents);

				isCommentable = isScrapCommentable(scrapObject);
				participantCount = participantCount(scrapObject);
				// The comment count comes from object.replies.totalItems and is 0 if that key is
				// absent. It is read only when replies exist, the same test isCommentable uses.
				if (scrapObject.getJSONObject("object").has("replies")) {
					commentCount = scrapObject.getJSONObject("object")
							.getJSONObject("replies").optInt("totalItems");
				}

			} catch (JSONException e1) {

				e1.printStackTrace();
			}

			try {
				JSONArray toItems = scrapObject.getJSONObject("access")
						.getJSONArray("items");
				// Both flags can end up true if the access list has a "public" entry and an
				// "allFriends" entry; entries of any other type are ignored.
				for (int i = 0; i < toItems.length(); i++) {
					JSONObject item = toItems.getJSONObject(i);
					if (item.getString("type").contentEquals("public")) {
						isPublicScrap = true;
					}
					if (item.getString("type").contentEquals("allFriends")) {
						isToFriends = true;
					}
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}

		public final int getCommentCount() {
			return commentCount;
		}

		public final boolean isCommentable() {
			return isCommentable;
		}

		public final boolean isPublicScrap() {
			return isPublicScrap;
		}

		public final boolean isToFriends() {
			return isToFriends;
		}

		public final int getParticipantCount() {
			return participantCount;
		}

		public final String getScrapAuthorId() {
			return scrapAuthorId;
		}

		public final String getScrapAuthorName() {
			return scrapAuthorName;
		}

		public final String getScrapAuthorThumbnail() {

			return scrapAuthorThumbnail;
		}

		public final String getScrapId() {
			return scrapId;
		}

		public final String getScrapJson() {
			return scrapJson;
		}

		public final String getScrapPublished() {
			return scrapPublished;
		}
	}
}
