/*
 * Requests the birthday notification list, which takes no id, so the key is not used. OrkroidTask
 * runs the batch asynchronously. The listener reports either the task exception, the birthday
 * transaction's own error, or the converted list of BirthdayPerson objects to the callback. In
 * each case cachedData is false, and each entry's user id, display name, day, month and thumbnail
 * are copied into a BirthdayPerson.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.BirthdayNotificationEntry;
import com.google.orkut.client.api.BirthdayNotificationTx;
import com.google.orkut.client.api.FriendTxFactory;
import com.google.orkut.client.api.OrkutAdapter;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.model.BirthdayPerson;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;

import java.util.ArrayList;
import java.util.List;

public final class BirthdaysProviderFromKey implements ProviderFromKey<List<BirthdayPerson>>{

	@Override
	public final void provide(final String key, 
			final Callback<List<BirthdayPerson>> callback) {
		final OrkutAdapter adapter = OrkutAdapterFactory.getOrkutAdapter();
		if (adapter == null) return;
		final BatchTransaction btx = adapter.newBatch();
		OrkutAdapterFactory.getOrkutAdapter().getFriendTF();
		final BirthdayNotificationTx txs = FriendTxFactory.getBirthdayNotification();
		btx.add(txs);
		
		OrkroidTask.execute(OrkutApplicationConstants.OrkutTaskType.TASK_BIRTHDAYS.thisValue, btx, 
				new OrkroidTask.Listener() {

			@Override
			public final void onOrkroidTaskFinished(String taskId, BatchTransaction batch, 
					Exception e) {
				// Returns here so the transaction is not read after the task has failed.
				if (e != null) {
					callback.onFailure(e, false);
					return;
				}

				// birthdayTx is the birthday transaction, not the outer batch. Its own error is
				// checked, not the batch's.
				final BirthdayNotificationTx birthdayTx = (BirthdayNotificationTx) batch.getTransaction(0);
				if (birthdayTx.hasError()) {
					callback.onFailure(new RuntimeException(birthdayTx
							.getError().toString()), false);
				} else {
					final List<BirthdayPerson> birthdays = new ArrayList<BirthdayPerson>();
					// Creates one BirthdayPerson per entry, in the order the transaction lists
					// them.
					for (int i = 0; i < birthdayTx.getBirthdayNotificationCount(); i++) {
						final BirthdayNotificationEntry entry = birthdayTx 
								.getBirthdayNotification(i);
						// The month is passed one lower than the entry reports it, so an entry
						// month of 12 becomes 11. The day is passed unchanged.
						final BirthdayPerson birthday = new BirthdayPerson(
								entry.getUserId(), 
								entry.getUserProfile().getDisplayName(), 
								entry.getBirthDay(), 
								entry.getBirthMonth() - 1, 
								entry.getUserProfile().getThumbnailUrl());
						birthdays.add(birthday);
					}
					callback.onSuccess(birthdays, false);
				}
			}
		});
	}

}
