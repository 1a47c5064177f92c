/*
 * Fetches the replies to one activity, with the key as the activity id. Unlike the other REST
 * providers, it converts the JSON response into a list of ScrapReply objects instead of returning
 * raw text. A response without "items" gives an empty list. If a reply that has an actor lacks any
 * required field, a JSONException leaves syncFetch and the replies already parsed are discarded.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommentsRestTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.model.ScrapReply;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommentsProviderFromKey extends RestProviderFromKey {

	@Override
	protected final Object syncFetch(final String key) throws Exception{
		final List<ScrapReply> replies = new ArrayList<ScrapReply>();
		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
		OrkutAdapterFactory.getOrkutAdapter().getCommentsRestTF();
		btx.add(CommentsRestTxFactory.getCommentsForActivity(key));
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
		JSONObject jResponse = new JSONObject(btx.getResponse());
		if (jResponse.has("items")) {
			JSONArray jReplies = jResponse.getJSONArray("items");
			for (int i = 0; i < jReplies.length(); i++) {
				JSONObject jReply = jReplies.getJSONObject(i);
				// The id is read before the actor check, so a reply without an id throws even if
				// it would otherwise be skipped.
				String replyId = jReply.getString("id");
				String replyActorId = null;
				String replyActorName = null;
				String replyActorThumbUrl = null;
				String replyActorProfileUrl = null;
				String replyBody = null;
				String replyPublished = null;
				// replies without an actor are skipped
				if (jReply.optJSONObject("actor") != null) {
					// Once an actor is present, its id, displayName, url and image.url are all
					// required, as are the reply's content and published fields.
					replyActorId = jReply.getJSONObject("actor").getString(
							"id");
					replyActorName = jReply.getJSONObject("actor").getString(
							"displayName");
					replyActorThumbUrl = jReply.getJSONObject("actor")
							.getJSONObject("image").getString("url");
					replyActorProfileUrl = jReply.getJSONObject("actor")
							.getString("url");
					replyBody = jReply.getString("content");
					replyPublished = jReply.getString("published");
					final ScrapReply sReply = new ScrapReply(replyId,
							replyActorId, replyActorName, replyActorThumbUrl,
							replyActorProfileUrl, replyBody, replyPublished);
					replies.add(sReply);
				}

			}

		}
		return replies;
	}
}
