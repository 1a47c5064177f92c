/*
 * Renders album rows with thumbnail, title and photo count, and opens AlbumViewActivity when a row
 * is tapped. For albums whose owner passes Utilities.isSelf, a spinner with three privacy choices
 * is shown; its PhotoSpinnerListener turns a new choice into an access-control entry, sends it as
 * an updateAlbum batch through OrkroidTask and evicts the own albums cache. The listener keeps the
 * last and previous spinner indices so the task callback can roll the spinner back when the edit
 * fails.
 */
package com.prilero.android.orkutdroid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.Album;
import com.google.orkut.client.api.AlbumsTxFactory;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.AlbumViewActivity;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

public final class PhotosListAdapter extends ArrayAdapter<Album> {

	private final Context mContext;
	private final List<Album> mAlbums;
	/**
	 * Used to start AlbumViewActivity, to inflate the spinner adapter's rows, and for strings and
	 * toasts in PhotoSpinnerListener.
	 */
	private final Activity activity;

	public PhotosListAdapter(Context context, List<Album> objects,
			Activity activity) {
		super(context, 0, objects);
		mContext = context;
		mAlbums = objects;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return mAlbums.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Album currentAlbum = mAlbums.get(position);

		View rowView = inflater.inflate(R.layout.albums_row, parent, false);
		ImageView albumImageView = (ImageView) rowView
				.findViewById(R.id.albumImageView);
		TextView albumTitleTextView = (TextView) rowView
				.findViewById(R.id.albumTitleTextView);
		TextView albumItemsCountTextView = (TextView) rowView
				.findViewById(R.id.albumItemsCountTextView);
		TextView privacyTextView = (TextView) rowView
				.findViewById(R.id.privacy_text);
		ImageView privacyIcon = (ImageView) rowView
				.findViewById(R.id.privacy_icon);
		Spinner spinner = (Spinner) rowView.findViewById(R.id.privacy_spinner);
		// The whole row is tappable; the intent carries the owner id and album id as a two-element
		// "userAlbum" array plus the Album itself under "album".
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Intent albumsViewIntent = new Intent(activity,
						AlbumViewActivity.class);
				String[] userAlbum = { currentAlbum.getOwnerId(),
						currentAlbum.getId() };
				albumsViewIntent.putExtra("userAlbum", userAlbum);
				albumsViewIntent.putExtra("album", currentAlbum);
				albumsViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(albumsViewIntent);

			}
		});
		// Albums of other users show none of the privacy controls.
		if (!Utilities.isSelf(currentAlbum.getOwnerId())) {
			privacyIcon.setVisibility(View.GONE);
			privacyTextView.setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		} else {
			int aclId = currentAlbum.getAccessorId();

			// For own albums the static icon and text are hidden as well, leaving only the
			// spinner.
			privacyIcon.setVisibility(View.GONE);
			privacyTextView.setVisibility(View.GONE);
			spinner.setVisibility(View.VISIBLE);
			// The order here must match the index mapping below and in PhotoSpinnerListener: index
			// 0 is selected friends, 1 is friends, 2 is public, with icons in the same order.
			String[] options = new String[] {
					mContext.getResources()
							.getString(R.string.selected_friends),
					mContext.getResources().getString(R.string.friends_privacy),
					mContext.getResources().getString(R.string.public_privacy) };
		int[] icons = new int[] {R.drawable.icon_private,R.drawable.icon_friendssmall, R.drawable.icon_public};

			spinner.setAdapter(new PrivacyOptionsSpinnerAdapter(mContext,
					R.layout.privacy_row, options,icons, activity));
			int spinnerItemIndex = 0;

			// Maps the album's accessor id to a spinner index: 1 gives 1, 3 gives 2, and any other
			// value, such as 0 or 2, falls back to 0.
			switch (aclId) {
			case 1:
				spinnerItemIndex = 1;
				break;

			case 3:
				spinnerItemIndex = 2;
				break;

			}
			// The selection is set before the listener is attached, and the listener is seeded
			// with the same index, so the onItemSelected call a Spinner makes for its initial
			// selection matches lastPosition and sends no request.
			spinner.setSelection(spinnerItemIndex);

			spinner.setOnItemSelectedListener(new PhotoSpinnerListener(
					currentAlbum, spinnerItemIndex));

		}

		final String albumId = currentAlbum.getId();

		albumImageView.setTag(R.string.key_friend_id, albumId);
		albumImageView.setTag(currentAlbum.getThumbnailUrl());
		BitmapTask thumbnailTask = new BitmapTask(mContext,
				currentAlbum.getThumbnailUrl(), albumImageView);
		thumbnailTask.execute();

		albumTitleTextView.setText(currentAlbum.getTitle());
		int numPhotos = currentAlbum.getNumPhotos();
		String photos = mContext.getResources().getString(R.string.photos);
		// Any count other than 1 uses the plural string with its first character upper-cased;
		// exactly 1 uses the singular string unchanged. Example: 5 gives "5", a space and the
		// capitalised plural, and 0 also takes the plural.
		String photosStr = ((numPhotos != 1) ? (" " + String.format("%s%s",
				Character.toUpperCase(photos.charAt(0)), photos.substring(1)))
				: " "
						+ mContext.getResources().getString(R.string.photo));

		albumItemsCountTextView.setText(numPhotos + photosStr);
		return rowView;
	}

	/**
	 * Handles one album's privacy spinner and the OrkroidTask that saves a change. lastPosition is
	 * the index taken as saved, previousPosition the index before the latest request, and spinner
	 * is captured on the first real change so the task callback can reset it.
	 */
	public final class PhotoSpinnerListener implements AdapterView.OnItemSelectedListener,
			OrkroidTask.Listener {

		private Album album;
		private int lastPosition = 0;
		private int previousPosition = 0;
		private Spinner spinner;

		/**
		 * The success toast is shown once the server has taken the edit; on failure the spinner
		 * goes back to the previous index.
		 */
		@Override
		public void onOrkroidTaskFinished(String name, BatchTransaction btx,
				Exception expt) {
			// On success only a toast is shown. On failure lastPosition is restored before
			// setSelection, so the onItemSelected this triggers sees position equal to
			// lastPosition and sends no further update.
			if (Utilities.didOrkroidTaskSucceed(activity, btx,
					activity.getString(R.string.changed_album_share_failed), expt,
					activity.getString(R.string.changed_album_share_failed))) {
				Toast.makeText(
						activity,
						activity.getString(R.string.changed_album_share_success),
						Toast.LENGTH_SHORT).show();
			} else {
				lastPosition = previousPosition;
				spinner.setSelection(lastPosition);
			}
		}

		/**
		 * lastPosition starts at the index getView selected; previousPosition starts at 0.
		 */
		public PhotoSpinnerListener(Album album, int lastPosition) {
			super();
			this.album = album;
			this.lastPosition = lastPosition;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Selecting the current index again, including selections made by this class through
			// setSelection, does nothing.
			if (position != lastPosition) {
				try {
					String privacyValue = "0";
					// Reverse of the mapping in getView: index 1 sends "1", index 2 sends "3", and
					// index 0 or anything else sends "0".
					switch (position) {
					case 1:
						privacyValue = "1";
						break;
					case 2:
						privacyValue = "3";
						break;
					}
					Album.AclEntry aclEntry = new Album.AclEntry(
							"metaGroup", "", "read", privacyValue);

					Album.AccessControlList accessControlList = new Album.AccessControlList();
					accessControlList.addAclEntry(aclEntry);
					album.setAccessControlList(accessControlList);
					BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter()
							.newBatch();
					AlbumsTxFactory txFactory = OrkutAdapterFactory
							.getOrkutAdapter().getAlbumsTF();
					btx.add(txFactory.updateAlbum(album));
					// This listener is passed as the callback, so onOrkroidTaskFinished receives
					// the outcome of the edit.
					OrkroidTask.execute(
							OrkutApplicationConstants.OrkutTaskType.TASK_EDIT_ALBUM.thisValue,
							btx, this);

					// The indices advance only after the request is queued, keeping the old index
					// in previousPosition for a rollback if the callback reports failure.
					previousPosition = lastPosition;
					spinner = (Spinner) parent;
					lastPosition = position;
					// Save current position
					((Spinner) parent).setSelection(position);
					// Evicts the albums cache entry keyed by the own user id, since one of those
					// albums has just had its access list changed.
					OrkutdroidCacheManager.getAlbumsCache().evict(
							Utilities.getSelfUserId());
				} catch (Exception e) {
					// Set to previous position
					((Spinner) parent).setSelection(lastPosition);
					// The selection was reset just above to lastPosition, which still holds the
					// earlier index when the exception comes before the indices advance.
					e.printStackTrace();
					Toast.makeText(
							activity,
							activity.getString(R.string.changed_album_share_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * With nothing selected, the spinner is put back on lastPosition.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			((Spinner) parent).setSelection(lastPosition);
		}
	}

}
