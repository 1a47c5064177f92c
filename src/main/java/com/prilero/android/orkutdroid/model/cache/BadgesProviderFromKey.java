/*
 * Fetches a person's badges and returns the raw batch response. Instead of using a factory, it
 * builds the request URL itself by placing the key, a profile id, into the people path.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.GetBadgesRestTx;
import com.google.orkut.orkroid.OrkutAdapterFactory;

public final class BadgesProviderFromKey extends RestProviderFromKey {

	@Override
	protected final Object syncFetch(final String key) throws Exception {
		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
		OrkutAdapterFactory.getOrkutAdapter().getBadgesRestTF();
		// The key is concatenated without escaping, so a key of "abc" gives a path ending in
		// /people/abc/badges.
		final String badgesUrl = "https://www.googleapis.com/orkut/v2/people/" + key + "/badges";
		final GetBadgesRestTx tx = new GetBadgesRestTx(badgesUrl);
		btx.add(tx);
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
		return btx.getResponse();
	}

}
