/*
 * Fetches one page of messages in a community topic and returns the raw batch response. The key
 * holds a community id, a topic id and a view-by value, then an optional page token. With fewer
 * than three tokens, nextToken throws NoSuchElementException. For example, "7 99 x" gives no token
 * and "7 99 x t2" gives token t2.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityMessagesTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.StringTokenizer;

public final class CommunityMessagesProviderFromKey 
extends RestProviderFromKey {

	@Override
	protected final Object syncFetch(final String key) throws Exception {
		final StringTokenizer tokenizer = new StringTokenizer(key);
		final String communityId = tokenizer.nextToken();
		final String topicId = tokenizer.nextToken();
		final String viewBy = tokenizer.nextToken();
		String pageToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
		OrkutAdapterFactory.getOrkutAdapter().getCommunityMessagesTF();
		// The factory takes the page token before viewBy, the reverse of their order in the key.
		btx.add(CommunityMessagesTxFactory.getCommunityMessages(communityId, topicId, pageToken, viewBy));
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
		return btx.getResponse();
	}

}
