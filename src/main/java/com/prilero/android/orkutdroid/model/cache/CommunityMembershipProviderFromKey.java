/*
 * Fetches the membership record named by the key and returns the raw batch response. The key is
 * not split or checked here; it goes straight to CommunityMembershipTxFactory.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityMembershipTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;

public final class CommunityMembershipProviderFromKey 
extends RestProviderFromKey {

	@Override
	protected final Object syncFetch(final String key) throws Exception{
		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
		OrkutAdapterFactory.getOrkutAdapter().getCommunityMembershipTF();
		btx.add(CommunityMembershipTxFactory.getCommunityMembershipTx(key));
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
		return btx.getResponse();
	}
}
