/*
 * Fetches one page of a profile's activity stream over the REST batch API and returns the raw
 * batch response. With no page token the plain request is used; otherwise the request for more
 * activities after that token is used.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.ActivityRestTxFactory;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.StringTokenizer;

public final class ActivitiesProviderFromKey extends RestProviderFromKey {

	@Override
	protected final Object syncFetch(final String key) throws Exception{
		// key: profileId [pageToken]
		final StringTokenizer tokenizer = new StringTokenizer(key);
		// Throws NoSuchElementException for an empty or blank key. For example, "123 abc" gives
		// profile 123 with token abc, while "123" alone gives no token.
		final String profileId = tokenizer.nextToken();
		String pageToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;

		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
		OrkutAdapterFactory.getOrkutAdapter().getActivityRestTF();
		btx.add(pageToken == null ? 
				ActivityRestTxFactory.getActivitiesOf(profileId)
				: ActivityRestTxFactory.getMoreActivitiesOf(profileId, pageToken));
		// The batch is submitted before its response is read, so getResponse is only meaningful
		// after this call.
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
		
		return btx.getResponse();
	}
}
