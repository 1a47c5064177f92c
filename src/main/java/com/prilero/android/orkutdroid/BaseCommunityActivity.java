/*
 * Base screen for one community, identified by the "communityId" Intent extra. It builds a header
 * that shows the community's name and photo and the user's membership state. Membership and
 * community data come through cache callbacks, and the membership callback sets the reply,
 * topic-creation and pending-topic state that openTopic reads. A topic requested before membership
 * arrives is parked in pendingTopic and opened once the callback runs. Joining, leaving and
 * posting a new topic each send a REST batch and then refresh the cached data.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityMembershipTxFactory;
import com.google.orkut.client.api.CommunityTopicsTxFactory;
import com.google.orkut.client.api.CreateCommunityMembershipTx;
import com.google.orkut.client.api.DeleteCommunityMembershipTx;
import com.google.orkut.client.api.GetCommunityTopicsTx;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.BitmapTask;
import com.prilero.android.orkutdroid.model.Community;
import com.prilero.android.orkutdroid.model.CommunityMembership;
import com.prilero.android.orkutdroid.model.CommunityTopic;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseCommunityActivity extends OrkutBaseActivity {

	/**
	 * Filled lazily from the Intent by getCommId and reused afterwards.
	 */
	private String commId;
	private View headerView;
	private TextView communityMembershipTextView;
	private Button joinButton;
	/**
	 * Set to true by the first successful membership callback and never cleared, so openTopic
	 * starts activities directly from then on.
	 */
	private boolean gotMembership = false;
	private ProgressBarMonitor progressSpinner;
	private View addTopicLayout;
	/**
	 * A single slot: a second topic requested before membership loads replaces the first.
	 */
	private CommunityTopic pendingTopic = null;
	/**
	 * True only when the last membership status was "accepted"; openTopic also requires the topic
	 * to be open.
	 */
	private boolean canReply;
	private boolean canCreateTopic = false;

	@Override
	protected void refresh() {
		// Both entries for this id are evicted before the two fetches below, so those fetches do
		// not reuse the cached membership and community.
		OrkutdroidCacheManager.getCommunityMembershipCache().evict(getCommId());
		OrkutdroidCacheManager.getCommunityCache().evict(getCommId());
		// The host drops the own communities list, which a join or leave changes.
		if (getParent() instanceof CommunityHostActivity) {
			((CommunityHostActivity) getParent()).refresh();
		}
		getMembership();
		getCommunity();
	}

	/**
	 * The membership views and add-topic row start hidden and are shown only once the membership
	 * callback has chosen a state; both loads start here.
	 */
	public final View buildHeader() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater
				.inflate(R.layout.community_activity_header, null, false);
		// headerView is assigned just above, so the getters' calls to getHeaderView return it
		// instead of re-entering buildHeader.
		getCommunityMembershipTextView().setVisibility(View.GONE);
		getJoinButton().setVisibility(View.GONE);
		if (getAddTopicLayout() != null) {
			getAddTopicLayout().setVisibility(View.GONE);
		}
		getMembership();
		getCommunity();
		return headerView;
	}

	private void getMembership() {
		Callback<String> callback = new OrkutdroidCallback<String>(this, getSpinner()) {

			@Override
			public void onSuccess(String apiResult, boolean isFromCache) {
				try {
					CommunityMembership membership = new CommunityMembership(apiResult);
					// A result matching this marker string skips every view update but still
					// counts as a received membership, so a pending topic still opens.
					if(!membership.toString().contentEquals("{\"delete\":\"delete\"}")){
						// Reset first so that a true value left by an earlier membership does not
						// survive a change to another status.
						canReply = false;
						if (membership.getStatus().equals("accepted")) {
							getJoinButton().setVisibility(View.GONE);
							getCommunityMembershipTextView().setVisibility(View.GONE);
							canReply = true;
						} else if (membership.getStatus().equals("pending")) {
							getJoinButton().setVisibility(View.GONE);
							getCommunityMembershipTextView().setVisibility(View.VISIBLE);
							getCommunityMembershipTextView().setText(
									R.string.pending);
						} else if (membership.getStatus().equals("banned")) {
							// User is banned
							getJoinButton().setVisibility(View.GONE);
							getCommunityMembershipTextView().setVisibility(View.VISIBLE);
							getCommunityMembershipTextView().setText(
									R.string.banned);
						} else {
							// Not a member yet: offer to join
							getJoinButton().setText(R.string.join);
							getJoinButton().setOnClickListener(joinCommunityClick);
							getJoinButton().setVisibility(View.VISIBLE);
							getCommunityMembershipTextView().setVisibility(View.GONE);
						}
						// The add-topic row is looked up in the parent and may be absent, in which
						// case topic permissions are not recorded at all.
						if (getAddTopicLayout() != null) {
							canCreateTopic = membership.canCreateTopic();
							if (canCreateTopic) {
								// canCreateTopic is stored even when a subclass declines to show
								// the row through showAddTopicLayout.
								if(showAddTopicLayout()) {
									getAddTopicLayout().setVisibility(View.VISIBLE);
									getAddTopicLayout().setOnClickListener(addTopicClick);
								}
							} else {
								getAddTopicLayout().setVisibility(View.GONE);
								// If in accepted state then show text saying
								// community is moderated
								if (membership.getStatus().equals("accepted")) {
									getCommunityMembershipTextView().setVisibility(View.VISIBLE);
									getCommunityMembershipTextView().setText(
											R.string.moderated_community);
								}
							}
						}
					}
					// Set before the pending topic is opened; otherwise openTopic would only store
					// the topic again.
					gotMembership = true;
					if (pendingTopic != null) {
						openTopic(pendingTopic);
						pendingTopic = null;
					}
					// The base callback runs only after the views are updated; any exception above
					// goes to onFailure instead.
					super.onSuccess(apiResult, isFromCache);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e, isFromCache);
				}
			}
		};

		getSpinner().setVisibility(View.VISIBLE);
		OrkutdroidCacheManager.getCommunityMembershipCache().get(getCommId(),
				callback);
	}
	
	protected final boolean canCreateTopic() {
		return canCreateTopic;
	}

	/**
	 * Membership is fetched again alongside the topic so that the reply flag is current. The cache
	 * key joins the ids with a space, for example "12 345". A result delivered from cache reaches
	 * the base callback but does not open the topic.
	 */
	public final void getTopic(final String topicId) {
		getSpinner().setVisibility(View.VISIBLE);
		getMembership();
		OrkutdroidCacheManager.getCommunityTopicCache().get(
				getCommId() + " " + topicId,
				new OrkutdroidCallback<String>(this, getSpinner()) {

					@Override
					public void onSuccess(String apiResult, boolean isFromCache) {
						super.onSuccess(apiResult, isFromCache);
						if (!isFromCache) {
							try {
								CommunityTopic topic = new CommunityTopic(
										apiResult);
								// Messages are removed from the topic before it is placed in the
								// Intent extra; the messages screen receives only the topic
								// itself.
								topic.dropMessages();
								openTopic(topic);
							} catch (Exception e) {
								e.printStackTrace();
								onFailure(e, isFromCache);
							}
						}
					}
				});
	}
	/**
	 * Before membership is known, the topic is only remembered, and the membership callback opens
	 * it later.
	 */
	public final void openTopic(CommunityTopic topic) {
		if (gotMembership) {
			pendingTopic = null;
			Intent intent = new Intent(BaseCommunityActivity.this,
					CommunityMessagesActivity.class);
			intent.putExtra("communityId", getCommId());
			intent.putExtra("topic", topic);
			// For example, an accepted member viewing a closed topic gets false, and so does a
			// non-member viewing an open topic.
			intent.putExtra("topicCanReply", canReply && !topic.isClosed());
			startActivity(intent);
		} else {
			pendingTopic = topic;
		}
	}
	
	protected boolean showAddTopicLayout() {
		return true;
	}
	/**
	 * The delete request is sent inside the dialog's click handler. Only a response equal to the
	 * marker string shows the toast and triggers a refresh. Any other response ends with just the
	 * spinner hidden, and an exception shows the connection error.
	 */
	protected final void handleUnjoin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BaseCommunityActivity.this);
		builder.setMessage(getString(R.string.are_you_sure_unjoin));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						OrkutAdapterFactory
								.getOrkutAdapter()
								.getCommunityMembershipTF();
						DeleteCommunityMembershipTx tx = CommunityMembershipTxFactory
								.deleteCommunityMembershipTx(getCommId());
						BatchRESTTransaction brtx = OrkutAdapterFactory
								.getOrkutAdapter().newRESTBatch();
						brtx.add(tx);
						getSpinner().setVisibility(View.VISIBLE);
						try {
							OrkutAdapterFactory.getOrkutAdapter()
									.submitRESTBatch(brtx);
							String strJSON = brtx.getResponse();
							if (strJSON.contentEquals("{\"delete\":\"delete\"}")) {
								
								Toast.makeText(BaseCommunityActivity.this,
										R.string.unjoined_community,
										Toast.LENGTH_LONG).show();
								refresh();
							}
						} catch (Exception e) {
							Toast.makeText(BaseCommunityActivity.this,
									R.string.connection_error,
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						} finally {
							getSpinner().setVisibility(View.GONE);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel_button_label),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

		builder.show();
	}

	/**
	 * Loads the community through the cache, sets the name text and starts a BitmapTask that puts
	 * the photo into the header image; the marker result is skipped here as well.
	 */
	private void getCommunity() {
		Callback<String> communityCallback = new OrkutdroidCallback<String>(this,
				getSpinner()) {

			@Override
			public void onSuccess(String apiResult, boolean isFromCache) {
				try {
					Community community = new Community(apiResult);
					if(!community.toString().contentEquals("{\"delete\":\"delete\"}")){
						TextView communityNameTextView = (TextView) getHeaderView().findViewById(
						R.id.communityNameTextView);
						communityNameTextView.setText(community.getName());
				
						ImageView communityImage = (ImageView) getHeaderView().findViewById(
								R.id.communityImageView);
						
						new BitmapTask(BaseCommunityActivity.this, community.getPhotoUrl(), communityImage).execute();
					}
					
					super.onSuccess(apiResult, isFromCache);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(e, isFromCache);
				}
			}
		};
		getSpinner().setVisibility(View.VISIBLE);
		OrkutdroidCacheManager.getCommunityCache().get(getCommId(), communityCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		// Every RESULT_OK result is handled as a new topic whatever its requestCode, and data is
		// expected to carry "title" and "body".
		if (resultCode == RESULT_OK) {
			final String title = data.getStringExtra("title");
			final String body = data.getStringExtra("body");
			
			getSpinner().setVisibility(View.VISIBLE);
			AsyncTask<Void, Void, Boolean> insertTopicTask = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					OrkutAdapterFactory
							.getOrkutAdapter().getCommunityTopicsTF();
					GetCommunityTopicsTx tx = CommunityTopicsTxFactory
							.insertCommunityTopic(getCommId());
					HashMap<String, String> content = new HashMap<String, String>();
					// JSONObject.quote escapes both strings, so a title of Hi "x" becomes "Hi
					// \"x\"" inside the JSON body.
					String postBody = "{\"title\":"
							+ JSONObject.quote(title)
							+ ", \"body\":" + JSONObject.quote(body) + "}";
					content.put("content", postBody);
					BatchRESTTransaction brtx = OrkutAdapterFactory
							.getOrkutAdapter().newRESTBatch();
					brtx.add(tx);
					// The parameters go in as a list built from the map, holding a single
					// "content" entry.
					brtx.setParams(new ArrayList(content.entrySet()));
					try {
						OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(
								brtx);
						brtx.getResponse();
						// The topics list is evicted only after the submit succeeds, so a failed
						// post leaves the cached list as it was.
						OrkutdroidCacheManager.getCommunityTopicsCache().evict(getCommId());
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					getSpinner().setVisibility(View.GONE);
					// On failure the spinner is hidden with no message; on success the topics
					// screen is forced to reload.
					if (result){
						Utilities.forceRefresh(BaseCommunityActivity.this, CommunityTopicsActivity.class);
					}
				}
			};
			insertTopicTask.execute();
		}
	}

	/**
	 * Opens the message editor in topic mode, and the composed title and body come back through
	 * onActivityResult.
	 */
	private final View.OnClickListener addTopicClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BaseCommunityActivity.this,
					CommunityMessageActivity.class);
			intent.putExtra("messageType", CommunityMessageActivity.MessageType.TOPIC);
			startActivityForResult(intent, CommunityMessageActivity.MessageType.TOPIC.code);
		}
	};

	/**
	 * After confirmation this sends a create-membership request. The joined toast appears only for
	 * an accepted status, but refresh runs for any status, for example pending. An exception whose
	 * message mentions "captcha" gets its own toast; other exceptions show the connection error.
	 */
	private final View.OnClickListener joinCommunityClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					BaseCommunityActivity.this);

			builder.setMessage(getString(R.string.are_you_sure_join));
			builder.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							OrkutAdapterFactory
									.getOrkutAdapter()
									.getCommunityMembershipTF();
							CreateCommunityMembershipTx tx = CommunityMembershipTxFactory
									.createCommunityMembershipTx(getCommId());
							BatchRESTTransaction brtx = OrkutAdapterFactory
									.getOrkutAdapter().newRESTBatch();
							brtx.add(tx);
							getSpinner().setVisibility(View.VISIBLE);
							try {
								OrkutAdapterFactory.getOrkutAdapter()
										.submitRESTBatch(brtx);
								String strJSON = brtx.getResponse();
								CommunityMembership membership = new CommunityMembership(
										strJSON);
								if (membership.getStatus().equals("accepted")) {
									Toast.makeText(BaseCommunityActivity.this,
											R.string.joined_community,
											Toast.LENGTH_LONG).show();
								}
								refresh();
							} catch (Exception e) {
								if (e.getLocalizedMessage() != null
										&& e.getLocalizedMessage().contains("captcha")) {
									Toast.makeText(BaseCommunityActivity.this,
											R.string.acl_reached,
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(BaseCommunityActivity.this,
											R.string.connection_error,
											Toast.LENGTH_LONG).show();
								}
								e.printStackTrace();
							} finally {
								getSpinner().setVisibility(View.GONE);
							}
						}
					});
			builder.setNegativeButton(
					getString(R.string.cancel_button_label),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// do nothing

						}
					});
			builder.show();
		}
	};

	/**
	 * While the lookup returns null the field stays null, so later calls search again.
	 */
	protected final View getAddTopicLayout() {
		if (addTopicLayout == null) {
			addTopicLayout = getParentViewById(R.id.addTopicHolder);
		}
		return addTopicLayout;
	}

	private Button getJoinButton() {
		if (joinButton == null) {
			joinButton = (Button) getHeaderView().findViewById(R.id.joinButton);
		}
		return joinButton;
	}

	/**
	 * The first call builds the header, which also starts the membership and community loads.
	 */
	protected final View getHeaderView() {
		if (headerView == null) {
			buildHeader();
		}
		return headerView;
	}

	private TextView getCommunityMembershipTextView() {
		if (communityMembershipTextView == null) {
			communityMembershipTextView = (TextView) getHeaderView()
					.findViewById(R.id.communityMembershipTextView);
		}
		return communityMembershipTextView;
	}

	public final String getCommId() {
		if (commId == null) {
			commId = getIntent().getStringExtra("communityId");
		}
		return commId;
	}
	
	/**
	 * Returns an empty string by default, so jumpToCommunity treats any non-null topic id as
	 * different from the current one.
	 */
	protected String getTopicId() {
		return "";
	}

	/**
	 * The first call shows the refresh icon, hides the bar and wraps both in a ProgressBarMonitor.
	 * Later visibility changes go through that monitor.
	 */
	protected final ProgressBarMonitor getSpinner() {
		if (progressSpinner == null) {
			ProgressBar progressBar = (ProgressBar) getParentViewById(R.id.progressSpinner);
			ImageView refreshImg = (ImageView) getParentViewById(R.id.refreshImg);
			refreshImg.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			progressSpinner = new ProgressBarMonitor(progressBar, refreshImg);
		}
		return progressSpinner;
	}
	
	@Override
	public final void jumpToCommunity(String commId, String topicId) {
		// For the same community, a null topic id or the topic already shown does nothing; any
		// other community is passed to the base class.
		if (commId.equals(getCommId())) {
			if (topicId != null && !getTopicId().equals(topicId)) {
				getTopic(topicId);
			}
		} else {
			super.jumpToCommunity(commId, topicId);
		}
	}
}
