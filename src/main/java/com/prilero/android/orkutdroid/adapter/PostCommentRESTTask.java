/*
 * Posts a comment through a REST batch in an AsyncTask and reports back to an ICommentsActivity. A
 * progress view is shown before the work starts and hidden in onPostExecute whatever the outcome.
 * The reply JSON is parsed into a ScrapReply, and onPostCommentFinished runs only when every
 * expected field is present.
 */
package com.prilero.android.orkutdroid.adapter;

import android.os.AsyncTask;
import android.view.View;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.ICommentsActivity;
import com.prilero.android.orkutdroid.model.ScrapReply;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;

import org.json.JSONObject;

public final class PostCommentRESTTask extends AsyncTask<BatchRESTTransaction, Void, String> {

	private final ProgressBarMonitor progressSpinner;
	private final ICommentsActivity mActivity;

	public PostCommentRESTTask(ICommentsActivity activity,ProgressBarMonitor progressSpinner) {
		super();
		this.progressSpinner = progressSpinner;
		mActivity=activity;
	}
	
    @Override
    protected void onPreExecute() {
      progressSpinner.setVisibility(View.VISIBLE);
    }

	@Override
	protected String doInBackground(BatchRESTTransaction... params) {
		
		// Only the first transaction passed to execute is submitted.
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(params[0]);
		String responseStr = null;
		try {
			// If reading the response throws, null is returned; onPostExecute then treats any
			// exception while parsing as a failure.
			responseStr = params[0].getResponse();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseStr;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			// The reply must hold id, content, published and an actor object with id, displayName,
			// url and image.url; a missing key throws JSONException and onPostCommentFinished is
			// skipped.
			JSONObject response = new JSONObject(result);
			String id = response.getString("id");
			String authorId = response.getJSONObject("actor")
					.getString("id");
			String authorName = response.getJSONObject("actor")
					.getString("displayName");
			String authorImageURL = response.getJSONObject("actor")
					.getJSONObject("image").getString("url");
			String authorURL = response.getJSONObject("actor").getString(
					"url");
			String message = response.getString("content");
			String time = response.getString("published");

			new ScrapReply(id, authorId, authorName, authorImageURL,
					authorURL, message, time);
			
			mActivity.onPostCommentFinished();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the progress view never stays visible after the task ends.
			progressSpinner.setVisibility(View.GONE);
		}
		
	}

}
