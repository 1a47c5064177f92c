/*
 * Checks the batch run by CountersProviderFromKey and, only when both transactions succeeded,
 * starts CountersRestFetchTask, keeping the caller's callback and key for the later steps that
 * read them.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.BirthdayNotificationTx;
import com.google.orkut.client.api.PendingFriendRequestTx;
import com.google.orkut.orkroid.OrkroidTask;

final class CountersTaskListener implements OrkroidTask.Listener
{
	final Callback callback;
	final CountersProviderFromKey owner;
	final String key;

	CountersTaskListener( final CountersProviderFromKey owner,
			final Callback callback, final String key )
	{
		this.owner = owner;
		this.callback = callback;
		this.key = key;
	}

	@Override
	public final void onOrkroidTaskFinished( final String tag,
			final BatchTransaction btx, final Exception exception )
	{
		// Failures are checked in order, task exception, then birthday error, then pending-request
		// error; only the first found is reported and the chain stops there.
		if ( exception != null )
		{
			callback.onFailure( exception, false );
		}
		else
		{
			final BirthdayNotificationTx bdtx = (BirthdayNotificationTx) btx
					.getTransaction( 0 );
			if ( bdtx.hasError( ) )
			{
				callback.onFailure( new RuntimeException( bdtx.getError( )
						.toString( ) ), false );
			}
			else
			{
				final PendingFriendRequestTx pftx = (PendingFriendRequestTx) btx
						.getTransaction( 1 );
				if ( pftx.hasError( ) )
				{
					callback.onFailure( new RuntimeException( pftx.getError( )
							.toString( ) ), false );
				}
				else
				{
					// The fetch task reads the key from this listener, not from the execute
					// argument.
					new CountersRestFetchTask( this, bdtx, pftx )
							.execute( new String[] { key } );
				}
			}
		}
	}
}
