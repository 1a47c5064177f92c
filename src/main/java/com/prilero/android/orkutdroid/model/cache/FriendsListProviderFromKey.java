/*
 * Fetches the friends of the user named by the key, with names and thumbnail URLs, through an
 * Orkroid batch task, and returns them as a list through the callback.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.FriendTxFactory;
import com.google.orkut.client.api.GetFriendTx;
import com.google.orkut.client.api.OrkutPerson;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.ArrayList;
import java.util.List;

public final class FriendsListProviderFromKey implements
		ProviderFromKey< List< OrkutPerson > >
{
	@Override
	public final void provide( final String key,
			final Callback< List< OrkutPerson > > callback )
	{
		new FriendTxFactory( );
		final GetFriendTx tx = FriendTxFactory.getFriendsOf( key ).setCount( )
				.alsoGetName( ).alsoGetThumbnailUrl( );
		final OrkroidTask.Listener listener = new OrkroidTask.Listener( )
		{
			@Override
			public final void onOrkroidTaskFinished( final String tag,
					final BatchTransaction btx, final Exception exception )
			{
				// A task exception wins; otherwise any batch error is reported with the text of
				// the first transaction's error, the only transaction in this batch.
				if ( exception != null )
				{
					callback.onFailure( exception, false );
				}
				else if ( btx.hasErrors( ) )
				{
					callback.onFailure( new RuntimeException( btx
							.getTransaction( 0 ).getError( ).toString( ) ), false );
				}
				else
				{
					final GetFriendTx friendsTx = (GetFriendTx) btx
							.getTransaction( 0 );
					// Copies each friend into a list sized to the reported count, e.g. a count of
					// 3 copies friends 0, 1 and 2; a count of 0 still succeeds with an empty list.
					final List< OrkutPerson > friendList = new ArrayList< OrkutPerson >(
							friendsTx.getFriendsCount( ) );
					for ( int i = 0; i < friendsTx.getFriendsCount( ); i++ )
					{
						friendList.add( friendsTx.getFriend( i ) );
					}
					callback.onSuccess( friendList, false );
				}
			}
		};
		final BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter( )
				.newBatch( );
		btx.add( tx );
		OrkroidTask.execute( "FriendsListProvider", btx, listener );
	}
}
