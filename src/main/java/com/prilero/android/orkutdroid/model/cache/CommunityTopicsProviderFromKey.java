/*
 * Fetches the topic list of one community over the REST batch API, synchronously, and returns the
 * batch's raw response.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityTopicsTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.StringTokenizer;

public final class CommunityTopicsProviderFromKey extends RestProviderFromKey
{
	@Override
	protected final Object syncFetch( final String key ) throws Exception
	{
		final StringTokenizer st = new StringTokenizer( key );
		final String communityId = st.nextToken( );
		// The key is the community id, optionally followed by whitespace and a second token passed
		// on as nextKey; "77" gives a null nextKey, "77 abc" gives "abc".
		final String nextKey = st.hasMoreTokens( ) ? st.nextToken( ) : null;
		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter( )
				.newRESTBatch( );
		OrkutAdapterFactory.getOrkutAdapter( ).getCommunityTopicsTF( );
		btx.add( CommunityTopicsTxFactory.getCommunityTopics( communityId,
				nextKey ) );
		OrkutAdapterFactory.getOrkutAdapter( ).submitRESTBatch( btx );
		return btx.getResponse( );
	}
}
