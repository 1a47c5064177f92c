/*
 * Loads a user's photo albums through the non-REST batch API and delivers them asynchronously. The
 * key is the owner id and is passed straight to the album request. OrkroidTask runs the batch, and
 * its listener turns the single transaction's result into a list or a failure for the callback,
 * while provide itself returns at once.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.Album;
import com.google.orkut.client.api.AlbumsTxFactory;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.GetAlbumsTx;
import com.google.orkut.client.api.OrkutAdapter;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;

import java.util.ArrayList;
import java.util.List;

public final class AlbumsProviderFromKey implements ProviderFromKey<List<Album>> {

	@Override
	public final void provide(final String key, final Callback<List<Album>> callback) {
		final OrkutAdapter adapter = OrkutAdapterFactory.getOrkutAdapter();
		final BatchTransaction transaction = adapter.newBatch();
		adapter.getAlbumsTF();
		final GetAlbumsTx txn = AlbumsTxFactory.getAlbumsOf(key);
		transaction.add(txn);

		OrkroidTask.execute(OrkutApplicationConstants.OrkutTaskType.TASK_GET_ALBUMS.thisValue, transaction, 
				new OrkroidTask.Listener() {

			@Override
			public final void onOrkroidTaskFinished(String taskId, BatchTransaction btx, 
					Exception e) {
				// There are three outcomes, each calling the callback once: a task exception, a
				// batch error reported with the first transaction's error text, or success with
				// the albums copied in index order. Every result is passed with cachedData false.
				if (e != null) {
					callback.onFailure(e, false);
				} else if (btx.hasErrors()) {
					callback.onFailure(new RuntimeException(btx
							.getTransaction(0).getError().toString()), false);
				} else {
					final GetAlbumsTx tx = (GetAlbumsTx) btx.getTransaction(0);
					final List<Album> albums = new ArrayList<Album>();
					for (int i = 0; i < tx.getAlbumCount(); i++) {
						albums.add(tx.getAlbum(i));
					}
					callback.onSuccess(albums, false);
				}
			}
		});
	}

}
