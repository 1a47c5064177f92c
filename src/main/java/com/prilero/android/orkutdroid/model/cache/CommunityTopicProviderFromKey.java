/*
 * Fetches a single community topic over the REST batch API, synchronously, and returns the batch's
 * raw response for the key.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityTopicTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.StringTokenizer;

public final class CommunityTopicProviderFromKey extends RestProviderFromKey
{
	@Override
	protected final Object syncFetch( final String key ) throws Exception
	{
		// The key must hold the community id and then the topic id, separated by whitespace; a
		// missing token throws out of syncFetch.
		final StringTokenizer st = new StringTokenizer( key );
		final String communityId = st.nextToken();
		final String topicId = st.nextToken();
		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter( )
				.newRESTBatch( );
		OrkutAdapterFactory.getOrkutAdapter( ).getCommunityTopicTF( );
		btx.add( CommunityTopicTxFactory.getCommunityTopic( communityId,
				topicId ) );
		OrkutAdapterFactory.getOrkutAdapter( ).submitRESTBatch( btx );
		return btx.getResponse( );
	}
}
