/*
 * Turns a JSON activity feed into rows for the updates screen. The constructor parses the feed's
 * "items" array into OrkutRESTActivity objects in mActivities, and addActivities appends later
 * pages to that same list, which getCount, getItem and getView all read. getView inflates a new
 * row on every call and fills in the avatar, a media strip (up to four photos, up to two videos,
 * or rendered notes), the timestamp, a privacy label and either a comment link or reply and delete
 * controls, loading images through BitmapTask. The click listeners read tags that getView stores
 * on each view, then either start another screen with FLAG_ACTIVITY_NEW_TASK or call back into
 * UpdatesActivity.
 */
package com.prilero.android.orkutdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.CommunityHostActivity;
import com.prilero.android.orkutdroid.PhotoCommentsActivity;
import com.prilero.android.orkutdroid.PhotoViewActivity;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.ScrapCommentsActivity;
import com.prilero.android.orkutdroid.UpdatesActivity;
import com.prilero.android.orkutdroid.model.ActivityImageMedia;
import com.prilero.android.orkutdroid.model.ActivityVideoMedia;
import com.prilero.android.orkutdroid.model.OrkutRESTActivity;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RESTActivitiesAdapter extends BaseAdapter implements
		Html.ImageGetter {

	/**
	 * The "items" array of the constructor's JSON, read only while building the first list;
	 * addActivities never updates it.
	 */
	private JSONArray mItems;
	private final UpdatesActivity mUpdatesActivity;
	private final JSONObject mJson;
	/**
	 * Holds every row's data in display order; positions handed to getView and indexes stored in
	 * view tags point into this list, so entries must only be appended, never reordered.
	 */
	private final ArrayList<OrkutRESTActivity> mActivities = new ArrayList<OrkutRESTActivity>();

	public RESTActivitiesAdapter(UpdatesActivity updatesActivity,
			JSONObject jsonObject) {
		this.mUpdatesActivity = updatesActivity;
		this.mJson = jsonObject;
		getItemsList();
	}

	/*
	 * Appends the activities from the "items" array of the given JSON to the
	 * adapter
	 */
	public final List<OrkutRESTActivity> addActivities(JSONObject json) {
		// If "items" is missing or an entry is not an object, the exception is printed and any
		// activities parsed before it stay in the list; the return value is the live field itself,
		// so callers see later appends too.
		try {
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				OrkutRESTActivity ora = new OrkutRESTActivity(
						items.getJSONObject(i));
				mActivities.add(ora);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mActivities;
	}

	/**
	 * Returns null when the entry at this position is not a JSON object; the caller passes that
	 * result on unchanged.
	 */
	private JSONObject getActivityItem(int position) {
		JSONObject jsonItem = null;
		try {
			jsonItem = mItems.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonItem;
	}

	/**
	 * A feed without an "items" array yields an empty array, so the adapter starts with zero rows
	 * instead of failing.
	 */
	private JSONArray getActivityItems() {
		JSONArray jsonArray;
		try {
			jsonArray = mJson.getJSONArray("items");
		} catch (JSONException e) {
			jsonArray = new JSONArray();
		}
		return jsonArray;
	}

	public final int getCount() {
		return this.mActivities.size();
	}

	public final Object getItem(int position) {
		return this.mActivities.get(position);
	}

	/**
	 * The id is just the row position; because rows are only appended, a position keeps its id.
	 */
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Every row is disabled, so list-level item clicks never fire; all interaction goes through
	 * the listeners attached to child views in getView.
	 */
	public final boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Needs key_activity_index and key_photo_index tags on the view. For a community activity the
	 * photo index is also used as the index into the communities list, so tapping the third image
	 * opens getCommunities().get(2); otherwise the photo viewer opens on that image.
	 */
	OnClickListener photoClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int activityIndex = (Integer) v.getTag(R.string.key_activity_index);
			OrkutRESTActivity activity = mActivities.get(activityIndex);
			Intent intent;
			int photoIndex = (Integer) v.getTag(R.string.key_photo_index);
			if (activity.getCommunities().size() > 0) {
				intent = new Intent(mUpdatesActivity, CommunityHostActivity.class);
				intent.putExtra("communityId",
						Integer.toString(activity.getCommunities()
								.get(photoIndex).getId()));
			} else {
				intent = new Intent(mUpdatesActivity, PhotoViewActivity.class);
				intent.putExtra("userId", activity.getActorId());
				intent.putExtra("albumId", activity.getMediaAlbumId());
				intent.putExtra("photoId",
						activity.getImageMediaItems().get(photoIndex).mediaId);
				intent.putExtra("activityId", activity.getActivityId());
				intent.putExtra("photoSubtitle", "");
				intent.putExtra("fromUpdate", true);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mUpdatesActivity.startActivity(intent);
		}
	};

	/**
	 * Opens the profile whose id is tagged under key_friend_id; used for the avatar and for
	 * make-friend images.
	 */
	private final OnClickListener picClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final Intent intent = new Intent(mUpdatesActivity,
					ProfileHostActivity.class);
			final String friendId = v.getTag(R.string.key_friend_id).toString();
			intent.putExtra("id", friendId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mUpdatesActivity.startActivity(intent);
		}
	};

	/**
	 * Passes the tagged video URL to whatever app handles ACTION_VIEW for it.
	 */
	private final OnClickListener videoClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final String url = (String) v.getTag(R.string.key_video_url);
			final Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mUpdatesActivity.startActivity(intent);
		}
	};

	/**
	 * The plain tag holds the whole activity. With zero comments it asks UpdatesActivity to post
	 * one; otherwise make-friend activities open scrap comments for the first person and first
	 * image, activities with images open photo comments for the first image, and all others open
	 * scrap comments with their video lists.
	 */
	private final OnClickListener commentClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			OrkutRESTActivity ora = (OrkutRESTActivity) v.getTag();

			if (ora.getCommentCount() == 0) {
				mUpdatesActivity.postComment(ora.getActivityId());
			} else {
				if (ora.getActivityVerb().contentEquals("make-friend")) {
					intent = new Intent(mUpdatesActivity,
							ScrapCommentsActivity.class);
					intent.putExtra("scrap", ora.getOraJson());
					intent.putExtra("friendId",
							ora.getActivityPeople().get(0).getPersonId());
					intent.putExtra("picUrl", ora.getImageMediaItems().get(0).mediaUrl);
				} else if (ora.getImageMediaItems().size() > 0) {
					intent = new Intent(mUpdatesActivity,
							PhotoCommentsActivity.class);
					intent.putExtra("userId", ora.getActorId());
					intent.putExtra("albumId", ora.getMediaAlbumId());
					intent.putExtra("photoId", ora.getImageMediaItems().get(0).mediaId);
					intent.putExtra("photoUrl", ora.getImageMediaItems().get(0).mediaUrl);
					intent.putExtra("activityId", ora.getActivityId());
				} else {
					intent = new Intent(mUpdatesActivity,
							ScrapCommentsActivity.class);
					intent.putExtra("scrap", ora.getOraJson());
					String albumTitle = ora.getMediaAlbumName();
					intent.putExtra("albumTitle", albumTitle);
					List<ActivityVideoMedia> videoMedia = ora.getVideos();
					// Gets two entries per video, thumbnail then link, while titles get one; two
					// videos give [thumb0, link0, thumb1, link1] and [title0, title1], so the
					// receiver must read the URLs in pairs.
					ArrayList<String> videoUrls = new ArrayList<String>();
					ArrayList<String> videoTitles = new ArrayList<String>();
					for (ActivityVideoMedia video : videoMedia) {
						videoUrls.add(video.getVideoThumbnailHref());
						videoUrls.add(video.getVideoHref());
						videoTitles.add(video.getVideoDisplayName());
					}
					intent.putExtra("video_links", videoUrls);
					intent.putExtra("video_titles", videoTitles);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mUpdatesActivity.startActivity(intent);
			}
		}

	};

	/**
	 * Starts a new scrap addressed to the actor id tagged under key_friend_id.
	 */
	private final OnClickListener scrapClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final String activityId = v.getTag().toString();
			final String friendId = v.getTag(R.string.key_friend_id)
					.toString();
			mUpdatesActivity.createScrap(friendId);
		}
	};

	/**
	 * The plain tag holds the activity id; getView sets this listener only on the current user's
	 * own activities.
	 */
	private final OnClickListener deleteClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final String activityId = v.getTag().toString();
			mUpdatesActivity.createScrapDeleteDialog(activityId);
		}
	};

	/**
	 * Runs once from the constructor, after mJson is set, and creates one activity per array
	 * element in array order.
	 */
	private void getItemsList() {

		mItems = getActivityItems();
		for (int i = 0; i < mItems.length(); i++) {
			mActivities.add(new OrkutRESTActivity(getActivityItem(i)));
		}
	}

	/**
	 * convertView is ignored and a fresh row is inflated on every call, so no state from a
	 * recycled row can leak in, but each call pays for a full inflation.
	 */
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		final OrkutRESTActivity orkutActivity = mActivities.get(position);
		final LayoutInflater mInflater = (LayoutInflater) mUpdatesActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = mInflater.inflate(R.layout.activities_row, parent,
				false);

		final ImageView activityThumbImageView = (ImageView) view
				.findViewById(R.id.activityThumbImageView);
		final TextView nameTextView = (TextView) view
				.findViewById(R.id.userNameTextView);

		final TextView timestamp = (TextView) view
				.findViewById(R.id.timestampTextView);
		final LinearLayout activityDescriptionHolder = (LinearLayout) view
				.findViewById(R.id.activityDescriptionHolder);
		final TextView activityTextView = (TextView) view
				.findViewById(R.id.activityDescriptionTextView);
		final TextView activityAlbumTitle = (TextView) view
				.findViewById(R.id.activityAlbumTitleTextView);
		final TextView commentTextView = (TextView) view
				.findViewById(R.id.commentTextView);
		final LinearLayout replyScrapHolder = (LinearLayout) view
				.findViewById(R.id.replyScrapHolder);
		final LinearLayout commentHolder = (LinearLayout) view
				.findViewById(R.id.commentHolder);
		final TextView access = (TextView) view.findViewById(R.id.access_text);
		final ImageView deleteView = (ImageView) view
				.findViewById(R.id.deleteScrapImageView);
		final LinearLayout activityImageView = (LinearLayout) view
				.findViewById(R.id.imagesHolderView);

		activityThumbImageView.setOnClickListener(picClick);
		String actorId = orkutActivity.getActorId();
		activityThumbImageView.setTag(R.string.key_friend_id, actorId);

		String thumbnailUrl;

		// If reading the thumbnail URL or starting the load throws a NullPointerException, the
		// avatar falls back to the placeholder picture.
		try {
			thumbnailUrl = orkutActivity.getActorThumbnailUrl();
			activityThumbImageView.setTag(thumbnailUrl);
			BitmapTask task = new BitmapTask(mUpdatesActivity, thumbnailUrl,
					activityThumbImageView);
			task.execute();
		} catch (NullPointerException npe) {
			activityThumbImageView.setImageResource(R.drawable.nopicture);
		}
		activityTextView.setVisibility(View.VISIBLE);
		activityImageView.removeAllViews();
		if (orkutActivity.hasMedia()) {
			activityImageView.setVisibility(View.VISIBLE);
			activityImageView.setOrientation(LinearLayout.HORIZONTAL);
			if (orkutActivity.getImageMediaItems().size() > 0) {
				ArrayList<ActivityImageMedia> imageMedia = orkutActivity
						.getImageMediaItems();
				int imageCount = imageMedia.size();
				// At most four images are shown, yet the description below uses the full count;
				// seven photos show four thumbnails under a text about seven photos.
				imageCount = (imageCount <= 4) ? imageCount : 4;
				// Each slot is 100 by 100 with weight 0.25, so four slots share the row width
				// equally.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						100, 100, 0.25f);
				layoutParams.setMargins(5, 5, 5, 5);
				for (int i = 0; i < imageCount; i++) {
					ActivityImageMedia activityImageMedia = imageMedia.get(i);
					ImageView image = new ImageView(mUpdatesActivity);
					image.setTag(activityImageMedia.mediaUrl);
					image.setImageResource(R.drawable.nophoto);
					BitmapTask task = new BitmapTask(mUpdatesActivity,
							activityImageMedia.mediaUrl, image);
					task.execute();
					image.setAdjustViewBounds(false);
					image.setScaleType(ScaleType.CENTER_CROP);

					image.setTag(R.string.key_activity_index, position);
					if (orkutActivity.getActivityVerb().contentEquals(
							"make-friend")) {
						// Image i is paired with person i, so the people list needs at least as
						// many entries as there are images shown.
						image.setOnClickListener(picClick);
						String friendId = orkutActivity.getActivityPeople()
								.get(i).getPersonId();
						image.setTag(R.string.key_friend_id, friendId);
					} else {
						image.setOnClickListener(photoClick);
						// indexOf returns the first equal element, which is i as long as the media
						// items are distinct.
						image.setTag(R.string.key_photo_index,
								imageMedia.indexOf(activityImageMedia));
						image.setTag(R.string.key_url, null);
					}
					activityImageView.addView(image, layoutParams);
				}
				// Pad the row with empty views so images keep a fixed width
				for (int i = 4; i > imageCount; i--) {
					// With two images the loop runs for i = 4 and 3, adding two spacers so the row
					// always has four weighted slots.
					View spacer = new View(mUpdatesActivity);
					activityImageView.addView(spacer, layoutParams);
				}
				if (orkutActivity.getMediaAlbumName() != null) {
					activityAlbumTitle.setVisibility(View.VISIBLE);
					activityAlbumTitle.setText(orkutActivity.getMediaAlbumName());
				} else {
					activityAlbumTitle.setVisibility(View.GONE);
				}
				// Chooses the description in order: make-friend and community activities show
				// their own content text, activities with replies show a received-comments or
				// new-photo text, and the rest show a one-photo or many-photos text.
				if (orkutActivity.getActivityVerb().contentEquals("make-friend")) {
					activityTextView.setText(orkutActivity
							.getActivityContentDisplay());
				} else if (orkutActivity.getCommunities().size() > 0) {
					activityTextView.setText(orkutActivity
							.getActivityContentDisplay());
				} else if (orkutActivity.hasReplies()) {
					if (orkutActivity.getCommentCount() > 0) {
						activityTextView.setText(R.string.received_comments);
					} else {
						activityTextView.setText(R.string.added_a_new_photo);
					}
				} else {
					if (imageMedia.size() == 1) {
						activityTextView.setText(R.string.added_a_new_photo);
					} else {
						activityTextView.setText(String.format(mUpdatesActivity.getResources().getString(R.string.added_new_photos), imageMedia.size()));
					}
				}
			} else if (orkutActivity.getVideos().size() > 0) {
				activityAlbumTitle.setVisibility(View.GONE);
				activityImageView.setOrientation(LinearLayout.VERTICAL);

				List<ActivityVideoMedia> videos = orkutActivity.getVideos();
				int videoCount = videos.size();
				// At most two videos are shown, stacked vertically, each as a title followed by a
				// 140 by 92 thumbnail.
				videoCount = (videoCount <= 2) ? videoCount : 2;
				for (int i = 0; i < videoCount; i++) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							140, 92);
					layoutParams.setMargins(5, 5, 5, 5);
					ActivityVideoMedia video = videos.get(i);
					ImageView videoImage = new ImageView(mUpdatesActivity);

					videoImage.setTag(video.getVideoThumbnailHref());
					videoImage.setScaleType(ScaleType.CENTER_CROP);
					videoImage.setAdjustViewBounds(false);
					new BitmapTask(mUpdatesActivity,
							video.getVideoThumbnailHref(), videoImage).execute();
					videoImage.setTag(R.string.key_video_url,
							video.getVideoHref());
					videoImage.setOnClickListener(videoClick);

					/*
					 * Video title
					 */
					TextView title = new TextView(mUpdatesActivity);
					title.setText(video.getVideoDisplayName());
					title.setTextColor(mUpdatesActivity.getResources().getColor(R.color.orkut_dark_grey));
					activityImageView.addView(title);
					activityImageView.addView(videoImage, layoutParams);
				}
			} else if (orkutActivity.getNotes().size() > 0) {
				// Every note is rendered as HTML into its own full-width container; there is no
				// cap on how many notes are shown.
				ArrayList<String> notes = orkutActivity.getNotes();
				for (int i = 0; i < notes.size(); i++) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(5, 5, 5, 5);
					LinearLayout noteView = new LinearLayout(mUpdatesActivity);
					activityImageView.addView(noteView, layoutParams);
					HtmlParser.render(mUpdatesActivity, noteView, notes.get(i));
				}

			}
		} else {
			// Rows without media hide both the strip and the album title.
			activityImageView.setVisibility(View.GONE);
			activityAlbumTitle.setVisibility(View.GONE);
		}

		nameTextView.setText(orkutActivity.getActorDisplayName());
		String displayTime = Utilities.formatOrkutDateTime(orkutActivity
				.getActivityPublished(), mUpdatesActivity);
		timestamp.setText(displayTime + ".");
		access.setVisibility(View.VISIBLE);
		// "allFriends" takes priority over "public", and an activity with neither is labelled
		// private. If "access" or its items cannot be read, the label is hidden, although setText
		// still runs on it, and flags set before the failure are kept.
		boolean isToFriends = false;
		boolean isPublicScrap = false;
		try {
			JSONObject accessJson = orkutActivity.json.getJSONObject("access");
			JSONArray accessItems = accessJson.getJSONArray("items");
			for (int i = 0; i < accessItems.length(); i++) {
				JSONObject jsonObject = accessItems.getJSONObject(i);
				if (jsonObject.getString("type").contentEquals("public")) {
					isPublicScrap = true;
				}
				if (jsonObject.getString("type").contentEquals("allFriends")) {
					isToFriends = true;
				}
			}
		} catch (JSONException e) {
			access.setVisibility(View.GONE);
			e.printStackTrace();
		}

		if (isToFriends) {
			access.setText(R.string.friends_privacy);
		} else {
			if (isPublicScrap) {
				access.setText(R.string.public_privacy);
			} else {
				access.setText(R.string.private_privacy);
			}
		}

		String htmlData = orkutActivity.getActivityContentDisplay();

		// A text activity without images hides the privacy label and renders its HTML content into
		// the description holder.
		if (!Utilities.isNullOrEmpty(htmlData) && orkutActivity.getImageMediaItems().size()==0) {
			access.setVisibility(View.GONE);
			HtmlParser.render(mUpdatesActivity, activityDescriptionHolder,
					htmlData);
		} 

		deleteView.setVisibility(View.GONE);

		// Activities that support replies show a comment link; the others show a reply-by-scrap
		// control.
		if (orkutActivity.hasReplies()) {
			commentHolder.setVisibility(View.VISIBLE);
			replyScrapHolder.setVisibility(View.GONE);

			int numComments = orkutActivity.getCommentCount();
			// Zero comments shows a generic comment prompt, one uses a singular string, and more
			// use a formatted count, so 5 becomes the n_comments text with 5.
			if (numComments == 1) {
				commentTextView.setText(R.string.one_comment);
			} else if (numComments > 1) {
				commentTextView.setText(mUpdatesActivity.getString(
						R.string.n_comments, numComments));
			} else {
				commentTextView.setText(R.string.list_comment);
			}

			commentTextView.setTag(mActivities.get(position));
			commentTextView.setOnClickListener(commentClick);

		} else {
			commentHolder.setVisibility(View.GONE);
			commentTextView.setVisibility(View.GONE);
			replyScrapHolder.setVisibility(View.VISIBLE);
			replyScrapHolder.setTag(mActivities.get(position).getActivityId());
			replyScrapHolder.setTag(R.string.key_friend_id, mActivities
					.get(position).getActorId());
			replyScrapHolder.setOnClickListener(scrapClick);
			// The delete icon appears only on the current user's own activities, and only in the
			// branch without replies.
			if (Utilities.isSelf(orkutActivity.getActorId())) {
				deleteView.setVisibility(View.VISIBLE);
				deleteView.setTag(orkutActivity.getActivityId());
				deleteView.setOnClickListener(deleteClick);
			}

		}
		
		// Rows with several photos or videos show the comment link instead of reply
		if (orkutActivity.getImageMediaItems().size() > 1
				|| orkutActivity.getVideos().size() > 1) {
			// This overrides the choice above, so a row with several photos or videos always shows
			// the comment link, even if the activity does not support replies; a delete icon made
			// visible earlier stays visible.
			replyScrapHolder.setVisibility(View.GONE);
			commentHolder.setVisibility(View.VISIBLE);
			commentTextView.setVisibility(View.VISIBLE);
			commentTextView.setTag(mActivities.get(position));
			commentTextView.setOnClickListener(commentClick);
		}

		// Only activityTextView gets links; HTML rendered into the description holder is not
		// linkified here.
		Linkify.addLinks(activityTextView, Linkify.ALL);

		return view;
	}

	@Override
	public Drawable getDrawable(String source) {
		return null;
	}
}
