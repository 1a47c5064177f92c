/*
 * Shows the comments on one photo and lets the user add or delete them. onCreate reads the user,
 * album, photo and activity ids from the launching intent, wires the add button and loads the
 * comments through the comments cache, keyed by the activity id. New comment text comes back from
 * MessageActivity into onActivityResult and is sent as a batch task; onOrkroidTaskFinished then
 * reloads the list. Deletion goes through a confirm dialog and a REST batch submitted on the
 * calling thread, then onDeleteCommentsFinished. mComments is the shared list that the loader
 * fills, the delete path trims and the adapter displays, and refresh evicts the cache entry before
 * reloading.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.CommentsRestTxFactory;
import com.google.orkut.client.api.CommentsTxFactory;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.client.api.RESTTransaction;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.PhotoCommentAdapter;
import com.prilero.android.orkutdroid.model.PhotoComment;
import com.prilero.android.orkutdroid.model.ScrapReply;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoCommentsActivity extends OrkutBaseActivity implements OrkroidTask.Listener {
	/**
	 * Key under which the comments cache stores this photo's comments; refresh evicts it before
	 * every forced reload.
	 */
	private String mActivityId;
	/**
	 * Owner of the photo; used with the album and photo ids to address a new comment, and passed
	 * to each PhotoCommentAdapter.
	 */
	private String mUserId;
	private String mAlbumId;
	private String mPhotoId;
	private ListView commentsList;
	/**
	 * Displayed comments in display order; filled by the load callback and shrunk by a successful
	 * delete, and this same list is given to the adapter.
	 */
	private final ArrayList<PhotoComment> mComments = new ArrayList<PhotoComment>();
	private AlertDialog confirmDeleteDialog;
	/**
	 * Id of the comment whose delete was last submitted; the finish handler matches it against
	 * mComments and clears it once found.
	 */
	private String deletedId;
	private ProgressBarMonitor progressSpinner;

	/**
	 * Create the Alert Dialog
	 */
	public final void createConfirmDeleteDialog(final String id) {
		// OK deletes the comment whose id was captured when this dialog was built; Cancel only
		// dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_delete_comment);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deletePhotoComment(id);
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						confirmDeleteDialog.cancel();
					}
				});
		confirmDeleteDialog = builder.create();
		confirmDeleteDialog.getWindow().setLayout(-20, -60);
		confirmDeleteDialog.show();
	}

	/**
	 * Delete the photo comment with the given id
	 * 
	 * @param id
	 *            Id of the comment to be deleted
	 */
	public final void deletePhotoComment(String id) {
		progressSpinner.setVisibility(View.VISIBLE);
		// Must be set before submitting, because onDeleteCommentsFinished is called from this
		// method and reads it.
		deletedId = id;
		// Start the transaction
		BatchRESTTransaction brtx = OrkutAdapterFactory.getOrkutAdapter()
				.newRESTBatch();

		try {
			OrkutAdapterFactory.getOrkutAdapter().getCommentsRestTF();
			RESTTransaction tx = CommentsRestTxFactory.deleteCommentById(id);

			brtx.add(tx);
			// Submission runs on the calling thread, and the finish handler is called only after
			// it returns, so the outcome is handled before this method ends.
			OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(brtx);
			onDeleteCommentsFinished(brtx, null);
		} catch (OrkutAdapterException ex) {
			progressSpinner.setVisibility(View.GONE);
			ex.printStackTrace();
			onDeleteCommentsFinished(brtx, ex);
		}
	}

	/**
	 * Get comments for the given activity
	 */
	private void getPhotoComments() {
		OrkutdroidCallback<List<ScrapReply>> callback = new OrkutdroidCallback<List<ScrapReply>>(
				this, progressSpinner) {
			@Override
			public void onSuccess(List<ScrapReply> result, boolean cached) {
				mComments.clear();
				// Each ScrapReply becomes a PhotoComment with its publish time formatted for
				// display, keeping the reply and author ids that deletion and the adapter use.
				for (final ScrapReply comment : result) {
					PhotoComment commentItem = new PhotoComment(
							comment.getReplyActorName(),
							comment.getReplyBody(), Utilities
									.formatOrkutDateTime(
											comment.getReplyPublished(),
											PhotoCommentsActivity.this),
							comment.getReplyActorThumbUrl(),
							comment.getReplyId(), comment.getReplyActorId());
					mComments.add(commentItem);
				}
				// An empty result swaps in a one-row plain adapter showing the "no comments" text
				// instead of the comment adapter.
				if (mComments.size() == 0) {
					commentsList.setAdapter(new ArrayAdapter<String>(
							PhotoCommentsActivity.this, R.layout.listitem,
							new String[] { getString(R.string.no_comments) }));
				} else {
					// Comments are shown in the reverse of the order the cache delivers them; the
					// delete path keeps that order because it removes from this same list.
					Collections.reverse(mComments);
					PhotoCommentAdapter adapter = new PhotoCommentAdapter(
							PhotoCommentsActivity.this, mUserId, mComments);
					commentsList.setAdapter(adapter);
				}
				// The "viewComments" extra defaults to true. When it is false, the comment editor
				// opens after the first successful load, not again on reloads.
				if (!PhotoCommentsActivity.this.getIntent().getBooleanExtra(
						"viewComments", true)) {
					// Writing true back into the activity's own intent makes the check fail on
					// later loads, such as those triggered by refresh.
					PhotoCommentsActivity.this.getIntent().putExtra("viewComments", true);
					Intent intent = new Intent(PhotoCommentsActivity.this,
							MessageActivity.class);
					intent.putExtra("messageType", MessageActivity.MessageType.COMMENT);
					startActivityForResult(intent, MessageActivity.MessageType.COMMENT.code);
				}
				super.onSuccess(result, cached);
			}
		};
		progressSpinner.setVisibility(View.VISIBLE);
		OrkutdroidCacheManager.getCommentsCache().get(mActivityId, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and the "text" extra is the comment body; the
		// request code is not checked, and both places here launch MessageActivity with the
		// comment code.
		if (resultCode == RESULT_OK) {
			String comment = data.getStringExtra("text");
			try {
				BatchTransaction transaction = OrkutAdapterFactory
						.getOrkutAdapter().newBatch();
				OrkutAdapterFactory.getOrkutAdapter().getCommentsTF();
				transaction.add(CommentsTxFactory.writePhotoComments(mUserId,
						mAlbumId, mPhotoId, comment));
				// The "addComment" tag is what onOrkroidTaskFinished matches to decide whether to
				// reload.
				OrkroidTask.execute("addComment", transaction, this);
			} catch (OrkutAdapterException e) {
				// Reported as the failed "addComment" task, which shows the comment error.
				onOrkroidTaskFinished("addComment", null, e);
			}
		}
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.photo_comments_activity);
		mUserId = getIntent().getStringExtra("userId");
		mAlbumId = getIntent().getStringExtra("albumId");
		mPhotoId = getIntent().getStringExtra("photoId");
		mActivityId = getIntent().getStringExtra("activityId");
		progressSpinner = new ProgressBarMonitor(
				(ProgressBar) findViewById(R.id.progressSpinner),
				(ImageView) findViewById(R.id.refreshImg));
		findViewById(R.id.addCommentButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(PhotoCommentsActivity.this,
								MessageActivity.class);
						intent.putExtra("messageType", MessageActivity.MessageType.COMMENT);
						startActivityForResult(intent, MessageActivity.MessageType.COMMENT.code);
					}
				});
		commentsList = (ListView) findViewById(R.id.photoCommentsListView);
		// One separator view is the header of the list and another its footer
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_footer, null, false);
		// The false flags keep both separators from being selectable as list items.
		commentsList.addHeaderView(view, null, false);
		commentsList.addFooterView(inflater.inflate(R.layout.list_footer, null, false), null, false);
		getPhotoComments();
	}

	/**
	 * Called when delete comments transaction has finished
	 * 
	 * @param result
	 *            BatchRESTTransaction object that was submitted
	 * @param e
	 *            Exception to be handled if any
	 */
	private void onDeleteCommentsFinished(final BatchRESTTransaction result,
			final Exception e) {
		// A null batch counts as a failure, the same as an exception; when the error is shown, the
		// method returns with the list left unchanged.
		if ((e != null) || (result == null)) {
			try {
				Utilities.showError(getString(R.string.error_deleting_comment));
				progressSpinner.setVisibility(View.GONE);
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Finds the deleted comment by id, then rebuilds the adapter over the trimmed list, or
		// uses the placeholder if the list is now empty.
		for (PhotoComment comment : mComments) {
			if (comment.getCommentId().contentEquals(deletedId)) {
				deletedId = null;
				mComments.remove(comment);
				if (mComments.size() == 0) {
					commentsList.setAdapter(new ArrayAdapter<String>(this,
							R.layout.listitem,
							new String[] { getString(R.string.no_comments) }));
				} else {
					PhotoCommentAdapter adapter = new PhotoCommentAdapter(
							this, mUserId, mComments);
					commentsList.setAdapter(adapter);
				}
				// Stopping right after the remove is required, because continuing a for-each over
				// a list changed inside the loop would throw ConcurrentModificationException.
				break;
			}
		}
		// After a delete, Utilities.forceRefresh is applied to PhotoViewActivity, and this list is
		// reloaded with its cache entry evicted.
		Utilities.forceRefresh(this, PhotoViewActivity.class);
		refresh();
		progressSpinner.setVisibility(View.GONE);
	}

	@Override
	protected final void refresh() {
		// Evicting first means the following get cannot be answered from the entry just removed.
		OrkutdroidCacheManager.getCommentsCache().evict(mActivityId);
		getPhotoComments();
	}

	@Override
	public final void onOrkroidTaskFinished(String tag, BatchTransaction result,
			Exception exception) {
		// Other tags skip the success check but still reach the refresh calls at the end.
		if (tag.contentEquals("addComment")) {
			// A failing check is not treated as a failed task
			boolean success = true;
			try {
				success = Utilities.didOrkroidTaskSucceed(this, result,
						getString(R.string.error_adding_comment), exception,
						getString(R.string.error_adding_comment));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On success the list is emptied and reloaded so the new comment appears.
			if (success) {
				mComments.clear();
				getPhotoComments();
			}
		}
		// Runs for every tag and whatever the outcome, so even a failed add reloads the list.
		Utilities.forceRefresh(this, PhotoViewActivity.class);
		refresh();
	}
}
