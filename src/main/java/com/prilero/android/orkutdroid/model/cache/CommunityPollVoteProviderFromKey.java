/*
 * Fetches a single poll, identified by a community id and a poll id in a space-separated key, and
 * returns the raw batch response.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityPollsTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.StringTokenizer;

public final class CommunityPollVoteProviderFromKey 
extends RestProviderFromKey {

	@Override
	protected final Object syncFetch(final String key) throws Exception {
		final StringTokenizer tokenizer = new StringTokenizer(key);
		// Both tokens are required: a key with only a community id throws NoSuchElementException,
		// and tokens after the poll id are ignored.
		final String communityId = tokenizer.nextToken();
		final String pollId = tokenizer.nextToken();
		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
		OrkutAdapterFactory.getOrkutAdapter().getCommunityPollsTF();
		btx.add(CommunityPollsTxFactory.getCommunityPoll(communityId, pollId));
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
		return btx.getResponse();
	}
}
