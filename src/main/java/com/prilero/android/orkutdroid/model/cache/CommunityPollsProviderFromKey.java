/*
 * Fetches a page of a community's polls and returns the raw batch response. The key is a community
 * id, optionally followed by a page token; for example, "7" passes a null token and "7 t2" passes
 * t2.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityPollsTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.StringTokenizer;

public final class CommunityPollsProviderFromKey 
extends RestProviderFromKey {

	@Override
	protected final Object syncFetch(final String key) throws Exception {
		final StringTokenizer tokenizer = new StringTokenizer(key);
		final String communityId = tokenizer.nextToken();
		// Tokens after the second are ignored.
		String pageToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
		OrkutAdapterFactory.getOrkutAdapter().getCommunityPollsTF();
		btx.add(CommunityPollsTxFactory.getCommunityPolls(communityId, pageToken));
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
		return btx.getResponse();
	}

}
