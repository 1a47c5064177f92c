/*
 * Starts the counters chain for a key whose first token is a user id: it batches the
 * birthday-notification and pending-friend-request transactions and runs them with a
 * CountersTaskListener, which later adds the REST counters and the friend count.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.BirthdayNotificationTx;
import com.google.orkut.client.api.FriendTxFactory;
import com.google.orkut.client.api.OrkutAdapter;
import com.google.orkut.client.api.PendingFriendRequestTx;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.model.Counters;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;

public final class CountersProviderFromKey implements
		ProviderFromKey< Counters >
{
	@Override
	public final void provide( final String key,
			final Callback< Counters > callback )
	{
		final OrkroidTask.Listener listener = new CountersTaskListener( this,
				callback, key );
		final OrkutAdapter adapter = OrkutAdapterFactory.getOrkutAdapter( );
		// With no adapter nothing is run and the callback is never called.
		if ( adapter != null )
		{
			final BatchTransaction btx = adapter.newBatch( );
			adapter.getFriendTF( );
			final BirthdayNotificationTx bdtx = FriendTxFactory
					.getBirthdayNotification( );
			// Order matters: CountersTaskListener reads the birthday transaction at index 0 and
			// the pending-request one at index 1.
			btx.add( bdtx );
			adapter.getFriendTF( );
			final PendingFriendRequestTx pftx = FriendTxFactory
					.getPendingFriendRequest( );
			btx.add( pftx );
			OrkroidTask
					.execute(
							OrkutApplicationConstants.OrkutTaskType.TASK_COUNTERS.thisValue,
							btx, listener );
		}
	}
}
