/*
 * Builds one list row per photo comment, showing the author's thumbnail, name, time and
 * HTML-rendered text, and wires two kinds of taps. Tapping the thumbnail opens ProfileHostActivity
 * for the comment's author, while tapping the delete icon passes the comment id back to the owning
 * PhotoCommentsActivity through createConfirmDeleteDialog. The delete icon appears only when
 * Utilities.isSelf accepts either the photo owner's id or the comment author's id.
 */
package com.prilero.android.orkutdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.PhotoCommentsActivity;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.model.PhotoComment;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

public final class PhotoCommentAdapter extends ArrayAdapter<PhotoComment> {

	private final PhotoCommentsActivity mPhotoCommentsActivity;
	private final List<PhotoComment> mComments;
	/**
	 * Id of the photo's owner, compared in getView to decide whether any row gets a delete icon.
	 */
	private final String ownerUserId;

	public PhotoCommentAdapter(PhotoCommentsActivity context, String id,
			List<PhotoComment> objects) {
		super(context, 0, 0, objects);
		mPhotoCommentsActivity = context;
		mComments = objects;
		ownerUserId = id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mPhotoCommentsActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.photo_comment_row, null);

		final ImageView commentImageView = (ImageView) rowView
				.findViewById(R.id.commentImageView);
		TextView commentNameTextView = (TextView) rowView
				.findViewById(R.id.commentNameTextView);

		LinearLayout commentContentHolder = (LinearLayout) rowView
				.findViewById(R.id.commentContentHolder);

		TextView commentTimeTextView = (TextView) rowView
				.findViewById(R.id.commentTimeTextView);

		ImageView deleteCommentImage = (ImageView) rowView
				.findViewById(R.id.deleteCommentImageView);

		PhotoComment photoComment = mComments.get(position);

		// The plain tag carries the thumbnail URL given to BitmapTask, while the author id goes
		// under the key_friend_id tag so the two values don't overwrite each other.
		commentImageView.setTag(photoComment.getCommentThumbUrl());
		BitmapTask commentTask = new BitmapTask(mPhotoCommentsActivity,
				photoComment.getCommentThumbUrl(), commentImageView);
		commentTask.execute();

		final String friendId = photoComment.getCommentAuthorId();
		commentImageView.setTag(R.string.key_friend_id, friendId);

		commentImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The id is read back from the tapped view's tag rather than from the enclosing
				// variable, so the listener depends only on the view it is attached to.
				final String friendId = (String) v
						.getTag(R.string.key_friend_id);

				final Intent intent = new Intent(mPhotoCommentsActivity,
						ProfileHostActivity.class);

				intent.putExtra("id", friendId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mPhotoCommentsActivity.startActivity(intent);
			}
		});
		commentNameTextView.setText(photoComment.getCommentName());
		commentTimeTextView.setText(photoComment.getCommentTime());
		// The comment id is stored on the icon so the single shared deleteCommentClick listener
		// can tell rows apart.
		deleteCommentImage.setTag(photoComment.getCommentId());

		// Delete is offered when either the photo owner or the comment author passes
		// Utilities.isSelf; otherwise the icon is removed from the layout with GONE, not just made
		// invisible.
		if (Utilities.isSelf(ownerUserId)
				|| Utilities.isSelf(photoComment.getCommentAuthorId()))
			deleteCommentImage.setOnClickListener(deleteCommentClick);
		else
			deleteCommentImage.setVisibility(View.GONE);
		HtmlParser.render(mPhotoCommentsActivity, commentContentHolder,
				mComments.get(position).getCommentText());
		return rowView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position keeps rows from acting as selectable list items, so
		// only the thumbnail and delete icon react to taps.
		return false;
	}

	/**
	 * One listener instance serves every row: it reads the comment id from the tapped view's tag
	 * and hands it to the activity's createConfirmDeleteDialog.
	 */
	View.OnClickListener deleteCommentClick = new View.OnClickListener() {

		public void onClick(View v) {
			String commentId = v.getTag().toString();
			mPhotoCommentsActivity.createConfirmDeleteDialog(commentId);
		}

	};
}
