/*
 * Last step of the counters chain: takes the friend list from the friends cache, adds its size to
 * the counts from the REST counters JSON and from the two batch transactions on the fetch task,
 * and passes one Counters object to the caller's callback.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BirthdayNotificationTx;
import com.google.orkut.client.api.OrkutPerson;
import com.google.orkut.client.api.PendingFriendRequestTx;
import com.prilero.android.orkutdroid.model.Counters;

import java.util.List;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

final class CountersCacheCallback implements Callback
{
	final CountersRestFetchTask fetchTask;
	final String restCountersJson;

	CountersCacheCallback( final CountersRestFetchTask fetchTask,
			final String restCountersJson )
	{
		this.fetchTask = fetchTask;
		this.restCountersJson = restCountersJson;
	}

	@Override
	public final void onSuccess( final Object value, final boolean isOutdated )
	{
		// The isOutdated flag is ignored, so even a stale cached list sets the friend count, and
		// the result is reported as not outdated.
		final List< OrkutPerson > friendList = (List< OrkutPerson >) value;
		try
		{
			final BirthdayNotificationTx bdtx = fetchTask.bdtx;
			final PendingFriendRequestTx pftx = fetchTask.pftx;
			final Counters counters = new Counters( );
			final JSONObject countersJson = new JSONObject( restCountersJson );
			// With no "items" array, items is null and the loop throws, which the catch reports as
			// a failure.
			final JSONArray items = countersJson.optJSONArray( "items" );
			for ( int i = 0; i < items.length( ); i++ )
			{
				final JSONObject item = items.optJSONObject( i );
				final String name = item.optString( "name" );
				final int total = item.optInt( "total" );
				// Only "scraps" and "photos" items are read; if a name repeats, the last item
				// wins.
				if ( name.equals( "scraps" ) )
				{
					counters.setScraps( total );
				}
				else
				{
					if ( name.equals( "photos" ) )
					{
						counters.setPhotos( total );
					}
				}
			}
			counters.setBirthdays( bdtx.getBirthdayNotificationCount( ) );
			counters.setPendingFriends( pftx.getPendingFriendRequestCount( ) );
			counters.setFriends( friendList.size( ) );
			fetchTask.listener.callback.onSuccess( counters, false );
		}
		catch ( final Exception e )
		{
			fetchTask.listener.callback.onFailure( e, false );
		}
	}

	@Override
	public final void onFailure( final Throwable throwable,
			final boolean isOutdated )
	{
		fetchTask.listener.callback.onFailure( throwable, false );
	}
}
