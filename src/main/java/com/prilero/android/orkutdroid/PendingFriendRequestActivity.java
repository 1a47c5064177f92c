/*
 * Lists pending friend requests inside a tab host and shares that host's progress spinner. Each
 * load sends a batch through OrkroidTask under the tag "pending_friends". The result arrives in
 * onOrkroidTaskFinished, which rebuilds the list, or shows a placeholder row when there are no
 * requests. Loading starts in onCreate and runs again on refresh. A refresh comes from the reload
 * button, from the base class's per-class broadcast, or from a plain "refresh" broadcast received
 * while the screen is resumed. The spinner is shown when a load starts and hidden when its result
 * is handled.
 */
package com.prilero.android.orkutdroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.FriendRequestEntry;
import com.google.orkut.client.api.FriendTxFactory;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.client.api.PendingFriendRequestTx;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.PendingFriendRequestAdapter;
import com.prilero.android.orkutdroid.model.PendingFriendPerson;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;

public class PendingFriendRequestActivity extends OrkutBaseActivity implements OrkroidTask.Listener {
	private IntentFilter mIntentFilter;

	private ListView pendingFriendList;
	private final ArrayList<PendingFriendPerson> pendingFriends = new ArrayList<PendingFriendPerson>();

	private ProgressBarMonitor progressSpinner;

	/**
	 * Shows the spinner, then sends a batch with one transaction; onOrkroidTaskFinished hides the
	 * spinner again.
	 */
	private void getPendingFriendRequests() {
		progressSpinner.setVisibility(View.VISIBLE);
		try {
			BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newBatch();
			OrkutAdapterFactory.getOrkutAdapter().getFriendTF();
			btx.add(FriendTxFactory.getPendingFriendRequest());
			OrkroidTask.execute("pending_friends", btx,  this);
		}catch (OrkutAdapterException ex) {
			// Failures are reported under the same tag, so the handler shows the error.
			onOrkroidTaskFinished("pending_friends", null, ex);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.pending_friends_list_activity);
		// Requires an OrkutBaseTabActivity parent that has already called createProgressSpiner.
		// Otherwise the cast fails, or progressSpinner is null and the first load throws.
		progressSpinner = ((OrkutBaseTabActivity) getParent())
				.getProgressSpiner();

		pendingFriendList = (ListView) findViewById(R.id.pendingFriendsListView);
		// Filter for the plain "refresh" action; the receiver using it is registered only between
		// onResume and onPause.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("refresh");
		getPendingFriendRequests();
	}

	@Override
	protected final int getHelpSiteCode() {
		// A code other than -1 turns on the Help menu item for this screen.
		return 6;
	}

	public final void onOrkroidTaskFinished(String tag, BatchTransaction bTx, Exception ex) {
		// The tag check ignores results from any other task reported to this listener.
		if (tag.contentEquals("pending_friends")) {
			// A failed request shows the error and leaves the list as it was.
			if (!Utilities.didOrkroidTaskSucceed(this, bTx, getString(R.string.unknown_error), ex,
					getString(R.string.unknown_error))) {
				progressSpinner.setVisibility(View.GONE);
				return;
			}
			// The list is cleared first so that a refresh replaces the previous entries instead of
			// appending to them.
			pendingFriends.clear();
			// Index 0 is the only transaction added to the batch.
			PendingFriendRequestTx ptx = (PendingFriendRequestTx) bTx.getTransaction(0);
			if (ptx.getPendingFriendRequestCount() > 0) {
				for (int i = 0; i < ptx.getPendingFriendRequestCount();i++) {
					FriendRequestEntry pfr = ptx.getPendingFriendRequest(i);
					pendingFriends.add(new PendingFriendPerson(pfr.getUserId(), pfr.getUserProfile().getDisplayName(), pfr.getUserProfile().getThumbnailUrl(), pfr.getMessage()));

				}
				// Each entry keeps the user id, display name, thumbnail URL and request message.
				pendingFriendList.setAdapter(new PendingFriendRequestAdapter(this, pendingFriends));
			} else {
				// With no requests, a one-row string adapter shows the "no pending requests" text
				// instead of the list.
				pendingFriendList
						.setAdapter(new ArrayAdapter<String>(
								PendingFriendRequestActivity.this,
								R.layout.listitem,
								new String[] { getString(R.string.no_pending_friend_requests) }));
			}
			progressSpinner.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so this receiver is registered only while the
		// screen is resumed.
		unregisterReceiver(mIntentReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		registerReceiver(mIntentReceiver, mIntentFilter);
		super.onResume();
	}

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			PendingFriendRequestActivity.this.refresh();
		}
	};

	/**
	 * Overrides the base hook, so reload clicks and both refresh broadcasts re-run the request.
	 */
	@Override
	public final void refresh() {
		getPendingFriendRequests();
	}
}
