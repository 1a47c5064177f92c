package com.google.orkut.orkroid;

import android.os.AsyncTask;

import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.OrkutAdapterException;

/**
 * Used to submit batch requests to the server in the background. The results
 * are returned using callbacks to a {@link Listener}.
 * 
 * 
 */
public final class OrkroidTask extends AsyncTask<Void, Void, Exception> {
	/**
	 * Listens to events raised by the Orkroid task.
	 */
	public interface Listener {
		/**
		 * Notifies completion of an Orkroid task.
		 * 
		 * @param tag
		 *            the tag that was passed in during the batch submission
		 * @param btx
		 *            the {@link BatchTransaction} that was submitted
		 * @param e
		 *            exception that may have occurred during submission
		 */
		void onOrkroidTaskFinished(String tag, BatchTransaction btx, Exception e);
	}

	private final String tag;
	private final BatchTransaction btx;
	private final Listener listener;

	/**
	 * Submits a batch request and notifies a listener on completion.
	 * 
	 * @param tag
	 *            A text that identifies this batch; sent back to the listener
	 *            for identification
	 * @param btx
	 *            The {@link BatchTransaction} to execute
	 * @param listener
	 *            The listener to send notifications to
	 */
	public static void execute(final String tag, final BatchTransaction btx,
			final Listener listener) {
		// AsyncTask.execute must be called from the main thread, so this must be too.
		new OrkroidTask(tag, btx, listener).execute();
	}

	// Private constructor, use static execute method instead.
	private OrkroidTask(String tag, BatchTransaction btx, Listener listener) {
		this.tag = tag;
		this.btx = btx;
		this.listener = listener;
	}

	@Override
	protected Exception doInBackground(final Void... args) {
		Exception e = null;
		try {
			OrkutAdapterFactory.getOrkutAdapter().submitBatch(btx);
			// Check for HTTP layer exception
			if (btx.httpResult.e != null) {
				e = btx.httpResult.e;
			}
			// Check for unsuccessful without exception
			else if (!btx.httpResult.success) {
				e = new OrkutAdapterException("Unsuccessful without exception",
						null);
			}
		} catch (OrkutAdapterException e1) {
			e = e1;
		}
		return e;
	}

	@Override
	protected void onPostExecute(final Exception e) {
		// Runs on the main thread, so the listener may update views directly.
		listener.onOrkroidTaskFinished(tag, btx, e);
	}
}
