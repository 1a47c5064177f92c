/*
 * Shows one scrap and its comments. onCreate parses the scrap JSON passed in the intent and fills
 * a list header with the author, content, date, audience and an optional video or profile picture,
 * then asks the comments cache for the scrap's replies. A callback hands those replies to
 * loadComments, which reverses them into the ListView's adapter. Adding a comment goes through
 * MessageActivity back into onActivityResult, which posts it on a background task; deleting goes
 * through a confirmation dialog and DeleteCommentRESTTask. Both paths end in commentsChanged,
 * which evicts the cached comments, reloads them and flags the updates and scraps screens for
 * refresh.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommentsRestTxFactory;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.BitmapTask;
import com.prilero.android.orkutdroid.adapter.PostCommentRESTTask;
import com.prilero.android.orkutdroid.adapter.ScrapRepliesAdapter;
import com.prilero.android.orkutdroid.model.ScrapReply;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrapCommentsActivity extends OrkutBaseActivity 
							implements ICommentsActivity {
	/**
	 * Set once in onCreate from the "scrap" extra; scrapId is its "id" value and keys both the
	 * comments cache and the comment post.
	 */
	private JSONObject scrap = null;
	/**
	 * One list reused for every load: loadComments clears and refills it, and onActivityResult
	 * checks its size to decide whether a cancelled reply should close the screen.
	 */
	private final ArrayList<ScrapReply> mReplies = new ArrayList<ScrapReply>();
	private String scrapId = null;
	private Button addCommentButton;
	private ListView scrapCommentsListView;

	private ImageView profileThumb;
	private TextView profileName;
	private TextView scrapAlbumTitle;
	private TextView scrapPublished;
	private LinearLayout scrapContent;
	private View header;
	private AlertDialog confirmDeleteDialog;
	private LinearLayout scrapImages;
	
	
	/**
	 * Shared with the cache callback and PostCommentRESTTask, so all of them drive the same
	 * spinner and refresh image.
	 */
	public ProgressBarMonitor progressSpinner;

	/**
	 * Runs a delete batch off the UI thread and yields the response text, or null when reading the
	 * response threw; onPostExecute then runs on the UI thread.
	 */
	private final class DeleteCommentRESTTask extends
			AsyncTask<BatchRESTTransaction, Void, String> {

		private final String deletedId;

		@Override
		protected void onPreExecute() {

		}

		public DeleteCommentRESTTask(String id) {
			deletedId = id;
		}

		@Override
		protected String doInBackground(BatchRESTTransaction... params) {
			// The batch is submitted first and its response read afterwards; an exception from
			// getResponse is swallowed here and surfaces only as the null result.
			OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(params[0]);
			String response = null;
			try {
				response = params[0].getResponse();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed delete only shows the error; the comments and caches stay as they are.
			if (result == null) {
				Utilities.showError(getString(R.string.error_deleting_comment));
				return;
			}
			deleteComment();
			// Evicting the scraps cached under the signed-in user's id makes the next load of that
			// list go past the cache.
			OrkutdroidCacheManager.getScrapsCache().evict(Utilities.getSelfUserId());
		}
	}

	/**
	 * Shared by the author thumbnail and the profile picture; any view using it must carry a
	 * friend id under key_friend_id, since the tag is read with toString.
	 */
	View.OnClickListener profileClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ScrapCommentsActivity.this,
					ProfileHostActivity.class);
			intent.putExtra("id", v.getTag(R.string.key_friend_id).toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	/**
	 * Each call builds and shows a new dialog and stores it in confirmDeleteDialog. OK builds a
	 * one-operation batch deleting the comment with this id and hands it to DeleteCommentRESTTask;
	 * Cancel closes whichever dialog the field holds at that moment.
	 */
	public final void createConfirmDeleteDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_delete_comment);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BatchRESTTransaction tx = OrkutAdapterFactory
								.getOrkutAdapter().newRESTBatch();
						OrkutAdapterFactory.getOrkutAdapter()
								.getCommentsRestTF();
						tx.add(CommentsRestTxFactory.deleteCommentById(id));
						new DeleteCommentRESTTask(id).execute(tx);
					}
				});
		builder.setNegativeButton(R.string.cancel,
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
	 * Shared end step for posts and deletes: refresh evicts this scrap's cached comments before
	 * fetching, so the reload reflects the change, and the two other screens are marked to reload
	 * too.
	 */
	private void commentsChanged() {
		refresh();
		Utilities.forceRefresh(this, UpdatesActivity.class);
		Utilities.forceRefresh(this, ScrapsActivity.class);
	}

	/**
	 * Called by DeleteCommentRESTTask only after a non-null response.
	 */
	public void deleteComment() {
		commentsChanged();
	}

	/**
	 * The callback fills the list before calling the base onSuccess, which receives the result and
	 * its cache flag unchanged. The spinner is shown here and hidden again in loadComments.
	 */
	private void getComments() {
		
		OrkutdroidCallback<List<ScrapReply>> callback = new OrkutdroidCallback<List<ScrapReply>>(this, progressSpinner) {			
			@Override
			public void onSuccess(List<ScrapReply> result, boolean isCachedData) {
				loadComments(result);
				super.onSuccess(result, isCachedData);
			}
		};
		
		progressSpinner.setVisibility(View.VISIBLE);
		OrkutdroidCacheManager.getCommentsCache().get(scrapId, callback);
	}

	/**
	 * An empty result shows one plain row with the no_comments text instead of the reply adapter.
	 */
	public void loadComments(List<ScrapReply> comments) {
		mReplies.clear();
		mReplies.addAll(comments);
		if (mReplies.size() == 0) {
			scrapCommentsListView.setAdapter(new ArrayAdapter<String>(this,
					R.layout.listitem, new String[] { getString(R.string.no_comments) }));
		} else {
			// Reversal acts on mReplies only, so the caller's list keeps its order; a result of
			// c1, c2, c3 is displayed as c3, c2, c1.
			Collections.reverse(mReplies);
			ScrapRepliesAdapter adapter = new ScrapRepliesAdapter(this,
					R.id.replyNameTextView, mReplies);
			scrapCommentsListView.setAdapter(adapter);
		}
		progressSpinner.setVisibility(View.GONE);
	}

	/**
	 * requestCode is not checked, so any RESULT_OK from a started activity is treated as a new
	 * reply in the "text" extra. A cancel closes the screen only when it shows no comments.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK) {
			String replyText = data.getStringExtra("text");
			try {
				// Line breaks are removed and HTML special characters become entities before the
				// text is quoted as the JSON string below.
				replyText = replyText.replaceAll("\n", "");
				replyText = TextUtils.htmlEncode(replyText);
				BatchRESTTransaction tx = OrkutAdapterFactory.getOrkutAdapter()
						.newRESTBatch();
				OrkutAdapterFactory.getOrkutAdapter().getCommentsRestTF();
				tx.add(CommentsRestTxFactory.postCommentOnActivity(scrapId));
				// setParams takes a list of entries, so the single-entry map is copied into one.
				ArrayList<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
				String json = "{\"content\":" + JSONObject.quote(replyText) + "}";
				HashMap<String, String> map = new HashMap<String, String>();
				// The "content" parameter carries the whole JSON object, not the bare text. For
				// example, a reply of a<b becomes {"content":"a&lt;b"}.
				map.put("content", json);
				for (Map.Entry<String, String> entry : map.entrySet()) {
					list.add(entry);
				}

				tx.setParams(list);

				PostCommentRESTTask task = new PostCommentRESTTask(this,progressSpinner);
				task.execute(tx);
				// The event is logged as soon as the post is started, before its outcome is known.
				Utilities.getAnalyticsTracker(this.getApplicationContext()).
								trackEvent("Write","Comment on Scrap","ScrapComments Activity");

			} catch (OrkutAdapterException e) {
				e.printStackTrace();
			}
		} else if (resultCode == RESULT_CANCELED) {
			if (mReplies.size() == 0)
				finish();
		}
		
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.scrap_comments_activity);
		String scrapJson = getIntent().getStringExtra("scrap");

		try {
			this.scrap = new JSONObject(scrapJson);
			this.scrapId = this.scrap.getString("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		// Wraps the spinner and the refresh image from the activity layout, not from the header.
		progressSpinner = new ProgressBarMonitor((ProgressBar) findViewById(R.id.progressSpinner), (ImageView) findViewById(R.id.refreshImg));
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The header is inflated without a parent, so its views are looked up on header rather
		// than the activity; it joins the list at addHeaderView below.
		header = inflater.inflate(R.layout.scrap_comments_list_header, null, false);

		profileThumb = (ImageView) header.findViewById(R.id.profileThumbimageView);
		profileName = (TextView) header.findViewById(R.id.friendNameTextView);
		scrapPublished = (TextView) header.findViewById(R.id.scrapDateTimeTextView);

		scrapCommentsListView = (ListView) findViewById(R.id.scrapsCommentsListView);

		addCommentButton = (Button) findViewById(R.id.addCommentButton);
		addCommentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScrapCommentsActivity.this,
						MessageActivity.class);
				intent.putExtra("messageType", MessageActivity.MessageType.COMMENT);
				startActivityForResult(intent, MessageActivity.MessageType.COMMENT.code);
			}
		});

		scrapAlbumTitle = (TextView) header.findViewById(R.id.activityAlbumTitleTextView);
		scrapContent = (LinearLayout) header.findViewById(R.id.scrapContentHolder);
		TextView mScrapToPeople = (TextView) header.findViewById(R.id.scrapToPeopleTextView);
		LinearLayout mScrapToPeopleHolder = (LinearLayout)header.findViewById(R.id.scrapToPeopleHolder);
		
		
		// Stays 0 when the access block is missing; only more than one participant shows the
		// people row, e.g. 3 shows n_friends formatted with 3.
		int peopleCount = 0;

		boolean allFriends = false;
		boolean isPublic = false;
		try {
			peopleCount = scrap.getJSONObject("access").getInt("totalParticipants");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (peopleCount > 1) {
			mScrapToPeopleHolder.setVisibility(View.VISIBLE);
			mScrapToPeople.setText(getString(R.string.n_friends, peopleCount));
		} else {
			mScrapToPeopleHolder.setVisibility(View.GONE);
		}
		TextView mAccessText = (TextView)header.findViewById(R.id.access_text);
		try {
			// If both types appear, allFriends takes precedence over public in the label chosen
			// below; neither gives the private label.
			JSONArray items = scrap.getJSONObject("access").getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject current = items.getJSONObject(i);
				if (current.getString("type").contentEquals("public")) {
					isPublic = true;
				}
				if (current.getString("type").contentEquals("allFriends")) {
					allFriends = true;

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (allFriends) {
			mAccessText.setText(R.string.friends_privacy);
		} else if (isPublic) {
			mAccessText.setText(R.string.public_privacy);
		} else {
			mAccessText.setText(R.string.private_privacy);
		}
		try{
			// The access label is made visible only for the "share" verb; otherwise it keeps its
			// layout visibility.
			String verb = scrap.getString("verb");
			if(verb!=null){
				if(verb.contentEquals("share")){
					mAccessText.setVisibility(View.VISIBLE);
				}
				
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}

		String albumTitle = getIntent().getStringExtra("albumTitle");
		if (albumTitle != null) {
			scrapAlbumTitle.setVisibility(View.VISIBLE);
			scrapAlbumTitle.setText(albumTitle);
		}
		
		scrapImages = (LinearLayout) header.findViewById(R.id.imagesHolderView);
		String friendID = getIntent().getStringExtra("friendId");
		ArrayList<String> videoURLs = getIntent().getStringArrayListExtra("video_links");
		ArrayList<String> videoURLTitles = getIntent().getStringArrayListExtra("video_titles");
		// Video links take precedence over a friend picture. Entry 0 of video_links is the
		// thumbnail loaded into the image, entry 1 is the address opened by videoClick, and the
		// first video title replaces any album title; the image is 140 by 92 pixels.
		if (videoURLs != null && videoURLs.size() > 0){
			scrapAlbumTitle.setVisibility(View.VISIBLE);
			scrapImages.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(140, 92);
			imageParams.setMargins(0, 0, 5, 0);
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			img.setAdjustViewBounds(false);
			img.setTag(videoURLs.get(0));
			new BitmapTask(this,videoURLs.get(0), img).execute();
			img.setTag(R.string.key_video_url,videoURLs.get(1));
			img.setOnClickListener(videoClick);
			scrapImages.addView(img, imageParams);
			scrapAlbumTitle.setText(videoURLTitles.get(0));
			
		}
		else if(friendID != null){
			scrapImages.setVisibility(View.VISIBLE);
			String picUrl = getIntent().getStringExtra("picUrl");
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(100, 100);
			imageParams.setMargins(5, 5, 5, 5);
			ImageView profileImg = new ImageView(this);
			profileImg.setTag(picUrl);
			profileImg.setImageResource(R.drawable.nophoto);
			new BitmapTask(this,picUrl, profileImg).execute();
			profileImg.setAdjustViewBounds(false);
			profileImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
			profileImg.setOnClickListener(profileClick);
			profileImg.setTag(R.string.key_friend_id,friendID);
			scrapImages.addView(profileImg, imageParams);
			
		}

		try {
			// All these fields share one try, so a missing one stops the rest: for example, no
			// "object" content leaves the date empty too.
			String thumbURL = scrap.getJSONObject("actor").getJSONObject("image").getString("url");
			profileThumb.setTag(thumbURL);
			new BitmapTask(this, thumbURL, profileThumb).execute();
			String friendId = scrap.getJSONObject("actor").getString("id");
			profileThumb.setTag(R.string.key_friend_id,friendId);
			profileThumb.setOnClickListener(profileClick);
			profileName.setText(scrap.getJSONObject("actor").getString("displayName"));
			String content = scrap.getJSONObject("object").getString("content");
			HtmlParser.render(this, scrapContent, content);
			
			String scrapPublishedTime = scrap.getString("published");
			scrapPublishedTime = Utilities.formatOrkutDateTime(scrapPublishedTime,this);
			scrapPublished.setText(scrapPublishedTime+".");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View footer = inflater.inflate(R.layout.list_footer, null, false);
		// Header and footer are added before getComments sets any adapter; older platform versions
		// reject headers added after setAdapter. Passing false keeps both rows from being
		// selectable.
		scrapCommentsListView.addHeaderView(header, null, false);
		scrapCommentsListView.addFooterView(footer, null, false);

		getComments();
	}

	@Override
	public void onPostCommentFinished() {
		commentsChanged();
	}

	@Override
	protected void refresh() {
		OrkutdroidCacheManager.getCommentsCache().evict(scrapId);
		getComments();
	}
	

	/**
	 * Opens the address stored under key_video_url on the tapped view with an ACTION_VIEW intent,
	 * letting the platform choose the app.
	 */
	private final View.OnClickListener videoClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String url = (String) v.getTag(R.string.key_video_url);
			Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		
	};
	
}
