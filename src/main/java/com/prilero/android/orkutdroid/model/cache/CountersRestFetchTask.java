package com.prilero.android.orkutdroid.model.cache;

import android.os.AsyncTask;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.BirthdayNotificationTx;
import com.google.orkut.client.api.CountersRestTxFactory;
import com.google.orkut.client.api.PendingFriendRequestTx;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.StringTokenizer;

/**
 * Second stage of the counters load: runs the REST counters request off the main thread, then
 * joins the result with the friend list from the friends cache.
 */
final class CountersRestFetchTask extends AsyncTask
{
	final CountersTaskListener listener;
	final BirthdayNotificationTx bdtx;
	final PendingFriendRequestTx pftx;
	private Throwable exception;

	CountersRestFetchTask( final CountersTaskListener listener,
			final BirthdayNotificationTx bdtx,
			final PendingFriendRequestTx pftx )
	{
		this.listener = listener;
		this.bdtx = bdtx;
		this.pftx = pftx;
	}

	@Override
	protected final Object doInBackground( final Object params[] )
	{
		return this.fetchRestCounters( );
	}

	@SuppressWarnings ( "boxing" )
	@Override
	protected final void onPostExecute( final Object result )
	{
		final String restCountersJson = (String) result;
		// fetchRestCounters returns null exactly when it stores an exception, so this check must
		// come before the result is used.
		if ( this.exception != null )
		{
			listener.callback.onFailure( exception, false );
			return;
		}
		try
		{
			// The friend count comes from the friends of the user the counters key names; the
			// signed-in user's are kept under "@me".
			final String userId = new StringTokenizer( listener.key ).nextToken( );
			OrkutdroidCacheManager.getFriendsCache( ).get(
					Utilities.isSelf( userId ) ? "@me" : userId,
					new CountersCacheCallback( this, restCountersJson ) );
		}
		catch ( final Exception e )
		{
			listener.callback.onFailure( e, false );
		}
	}

	private String fetchRestCounters( )
	{
		try
		{
			/*
			 * Retrieve the user id from the first token of the key.
			 */
			final String userId = new StringTokenizer( listener.key )
					.nextToken( );
			final BatchRESTTransaction brtx = OrkutAdapterFactory
					.getOrkutAdapter( ).newRESTBatch( );
			OrkutAdapterFactory.getOrkutAdapter( ).getCountersRestTF( );
			/*
			 * Check if the id is of Self profile. If yes used getSelfCounters
			 * else use getCountersOf
			 */
			brtx.add( ( Utilities.isSelf( userId ) ) ? CountersRestTxFactory
					.getSelfCounters( ) : CountersRestTxFactory
					.getCountersOf( userId ) );
			OrkutAdapterFactory.getOrkutAdapter( ).submitRESTBatch( brtx );
			return brtx.getResponse( );
		}
		catch ( final Exception e )
		{
			this.exception = e;
			return null;
		}
	}
}
