/*
 * Shows one community poll and lets the user vote on it. getRESTPoll fetches the poll JSON through
 * the community poll vote cache and builds a RESTCommunityPollVoteAdapter. On the first load it
 * also adds a header (author, question, optional image and description) and a footer built by
 * fillFooter; later loads only refill that footer. The footer's vote button sends the selected
 * options in a background batch transaction, then sets result 1001 and calls refresh. refresh
 * evicts the cached poll, reloads it and also refreshes a CommunityHostActivity parent;
 * onActivityResult does the same on 1001.
 */
package com.prilero.android.orkutdroid;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityPollsTxFactory;
import com.google.orkut.client.api.GetCommunityPollsTx;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.BitmapTask;
import com.prilero.android.orkutdroid.adapter.RESTCommunityPollVoteAdapter;
import com.prilero.android.orkutdroid.model.CommunityPoll;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommunityPollVoteActivity extends OrkutBaseActivity {
    private String commId;
    private String pollId;
	private View footer;
	private RESTCommunityPollVoteAdapter mAdapter;
	/**
	 * Opens ProfileHostActivity for the id stored under key_friend_id on the clicked view. The
	 * header's profile image sets that tag; a view without it would make toString throw.
	 */
	private final View.OnClickListener profileClick = new View.OnClickListener() {
        public final void onClick(final View view) {
            final Intent i = new Intent(CommunityPollVoteActivity.this,
                    ProfileHostActivity.class);
            final String id = view.getTag(R.string.key_friend_id).toString();
            i.putExtra("id", id);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

    };
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.community_poll_vote_activity);
        
        // When offline only a toast is shown and nothing is fetched, so the list stays empty and
        // no vote button appears.
        if(!Utilities.isOnline(this)){
            Toast.makeText(this, R.string.network_not_available_please_check_your_settings_, Toast.LENGTH_LONG).show();
        } else {
        	getRESTPoll();
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		// 1001 is the code this activity itself sets after a vote, so a child returning it
		// triggers a reload; other results are ignored.
		if (resultCode == 1001) {
			refresh();
		}
	}
	
	private void getRESTPoll() {
		final ListView pollVoteOptionListView;
		pollVoteOptionListView = (ListView) findViewById(R.id.pollVoteOptionAllListView);
		
		// Parsing and every view step run inside one try, so a bad JSON response or a missing view
		// is routed to onFailure rather than crashing.
		Callback<String> getPollCallback = new OrkutdroidCallback(this, this.getSpinner()) {

            public final void onSuccess(Object response, boolean isCachedResult) {
                String result = (String) response;
                try {
                	final CommunityPoll poll = new CommunityPoll (new JSONObject(result));
					mAdapter = new RESTCommunityPollVoteAdapter(CommunityPollVoteActivity.this, R.id.friendNameTextView, poll, poll.getOptions());
					// The list has no adapter only before the first successful load. After a
					// refresh the header and footer are already attached, so only the existing
					// footer is refilled; adding them again would duplicate them.
					if (pollVoteOptionListView.getAdapter() == null) {
					    ListView lv = (ListView) CommunityPollVoteActivity.this.findViewById(R.id.pollVoteOptionAllListView);
					
					    // The list is passed as parent with attach set to false, so the inflated
					    // layout gets list layout params without being added yet.
					    final View pollVoteFooter = ((LayoutInflater) CommunityPollVoteActivity.this
					            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					            .inflate(R.layout.community_poll_vote_activity_footer, lv, false);
					    
					    footer = fillFooter(poll, pollVoteFooter);
					
					    final View headerView = ((LayoutInflater) CommunityPollVoteActivity.this
					            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					            .inflate(R.layout.community_poll_vote_activity_header, lv, false);
					    
					    final LinearLayout pollHeader = (LinearLayout) 
					    		headerView.findViewById(R.id.pollHeaderLinearLayout);
					    
					    final ImageView profileImageView = (ImageView) 
					    		headerView.findViewById(R.id.profileImageView);
					    
					    final TextView pollQuestionText = (TextView)
					            headerView.findViewById(R.id.pollQuestionTextView);
					    
					    final TextView pollAuthor = (TextView)
					            headerView.findViewById(R.id.pollAuthorTextView);
					    
					    final ImageView pollQuestionImage = (ImageView)
					            headerView.findViewById(R.id.pollQuestrionImageView);
					    
					    final TextView pollDescription = (TextView)
					            headerView.findViewById(R.id.pollDescriptionTextView);
					    
					    final String url = poll.getAuthor().getPersonThumbnailUrl();
                        // The URL goes in the plain tag and the author id under key_friend_id,
                        // which profileClick reads.
                        profileImageView.setTag(url);
                        new BitmapTask(CommunityPollVoteActivity.this, url, profileImageView).execute();
                        profileImageView.setTag(R.string.key_friend_id, poll.getAuthor().getPersonId());
                        profileImageView.setOnClickListener(profileClick);

					    
					    pollQuestionText.setText(poll.getQuestion());
					    String creationDate = 
					    	Utilities.formatElapsedDate(poll.getCreationTime(), 
					    			CommunityPollVoteActivity.this);
					    
					    // The author name, as plain text, is followed by the elapsed creation time in
					    // small type, e.g. "Name - <small>2 hours ago</small>".
					    pollAuthor.setText(Html.fromHtml(TextUtils.htmlEncode(poll.getAuthor().getPersonName())
					            + " - " + "<small>" + creationDate + "</small>"));
					    // The question image and description keep their layout visibility unless
					    // the poll actually has them.
					    if (poll.hasQuestionImage()) {
					    	String pollQuestionImageUrl = poll.getQuestionImageUrl();
					    	pollQuestionImage.setTag(pollQuestionImageUrl);
					    	new BitmapTask(CommunityPollVoteActivity.this, 
					    			pollQuestionImageUrl, 
					    			pollQuestionImage).execute();
					    	pollQuestionImage.setVisibility(View.VISIBLE);
					    }
					    
					    if (poll.hasDescription()) {
					    	pollDescription.setText(poll.getDescription());
					    	pollDescription.setVisibility(View.VISIBLE);
					    }
					    
					    
					    pollHeader.setVisibility(View.VISIBLE);
					    pollQuestionText.setVisibility(View.VISIBLE);
					    pollAuthor.setVisibility(View.VISIBLE);
					
					    // Header and footer are added before setAdapter below, since older Android
					    // versions reject addHeaderView after an adapter is set.
					    pollVoteOptionListView.addHeaderView(headerView);
					    pollVoteOptionListView.addFooterView(footer);
					} else {
						footer = fillFooter(poll, footer);
					}
					// Each load replaces mAdapter, which the vote button reads later to get the
					// chosen options.
					pollVoteOptionListView.setAdapter(mAdapter);
                    super.onSuccess(result, isCachedResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e, isCachedResult);
                }
            }
        };
        this.getSpinner().setVisibility(View.VISIBLE);
        // The key joins both ids with a space, e.g. community "42" and poll "7" give "42 7";
        // refresh evicts the same key.
        OrkutdroidCacheManager.getCommunityPollVoteCache().get(getCommId() + " " + getPollId(), getPollCallback);
    }
	
	@Override
	protected final int getHelpSiteCode() {
		return 7;
	}
	
	
	/**
	 * Called with a freshly inflated footer on the first load and with the existing footer
	 * afterwards; it returns the same view it was given. If the user has voted, it shows the vote
	 * visibility text and hides the checkbox and button. If the poll is closed and unvoted, it
	 * only hides them. If the poll is open and unvoted, it shows the checkbox and the vote button
	 * and wires their listeners.
	 */
	private View fillFooter(final CommunityPoll poll, View pollVoteFooter) {
		final LinearLayout visible = (LinearLayout) pollVoteFooter
				.findViewById(R.id.voteVisibleLinearLayout);
		final LinearLayout checkBoxHolder = (LinearLayout) pollVoteFooter
				.findViewById(R.id.voteVisibleCheckBoxHolder);
		final CheckBox checkBox = (CheckBox) pollVoteFooter
				.findViewById(R.id.voteVisibleCheckBox);
		final TextView checkBoxText = (TextView) pollVoteFooter
				.findViewById(R.id.voteVisibleCheckBoxText);
		TextView votedVisibility = (TextView) pollVoteFooter
				.findViewById(R.id.voteVisibleTextView);
		RelativeLayout voteVisibleLayout = (RelativeLayout) pollVoteFooter
				.findViewById(R.id.voteVisibleRelativeLayout);
		final Button voteButton = (Button) pollVoteFooter
				.findViewById(R.id.votePollButton);
		visible.setVisibility(View.VISIBLE);
		// A closed poll the user did not vote in hides the checkbox and button but leaves the
		// visibility text as the layout has it.
		if (poll.hasVoted() || poll.isClosed()) {
			if (poll.hasVoted()) {
				if (poll.isUsersVotePublic()) {
					votedVisibility.setText(getString(R.string.vote_visible_to_others));
				} else {
					votedVisibility.setText(getString(R.string.vote_not_visible_to_others));
				}
				voteVisibleLayout.setVisibility(View.VISIBLE);
				votedVisibility.setVisibility(View.VISIBLE);
			}
			checkBoxHolder.setVisibility(View.GONE);
			voteButton.setVisibility(View.GONE);
		} else {

			checkBoxText.setText(getString(R.string.show_vote_to_others));
			votedVisibility.setVisibility(View.GONE);
			checkBoxHolder.setVisibility(View.VISIBLE);
			voteButton.setVisibility(View.VISIBLE);

			// Tapping the label toggles the checkbox. Its checked state is read during the vote as
			// the visibility flag.
			checkBoxText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					checkBox.toggle();
				}
			});

			voteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mAdapter != null) {
						// The options are captured on the UI thread before the background task
						// reads them.
						final List<Integer> optionsToVote = mAdapter
								.getOptionsToVote();
						// Voting with nothing selected only shows a toast; no request is sent.
						if (mAdapter.getOptionsToVote().isEmpty()) {
							Toast.makeText(CommunityPollVoteActivity.this,
									R.string.select_options_to_vote,
									Toast.LENGTH_SHORT).show();
						} else {
							getSpinner().setVisibility(View.VISIBLE);
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... args) {
                                    try {
                                        // The checkbox state is read when the task runs, so it
                                        // reflects the setting at the moment of the vote.
                                        final boolean isVisibleVote = checkBox
                                                .isChecked();
                                        OrkutAdapterFactory.getOrkutAdapter()
                                                .getCommunityPollsTF();
                                        GetCommunityPollsTx tx = CommunityPollsTxFactory.voteCommunityPoll(
                                                getCommId(), getPollId());
                                        // The request body depends on the list's toString. For
                                        // example, options [1, 3] with the box checked give
                                        // {"kind": "orkut#communityPollVote", "optionIds": [1, 3],
                                        // "isVotevisible": true}.
                                        final StringBuilder batchcontent = new StringBuilder();
                                        batchcontent
                                                .append("{\"kind\": \"orkut#communityPollVote\", \"optionIds\": ");
                                        batchcontent.append(optionsToVote.toString());
                                        batchcontent.append(", \"isVotevisible\": ");
                                        batchcontent.append(isVisibleVote);
                                        batchcontent.append("}");
                                        HashMap<String, String> params = new HashMap<String, String>();
                                        params.put("content",
                                                batchcontent.toString());
                                        params.put("content",
                                                batchcontent.toString());
                                        BatchRESTTransaction brtx = OrkutAdapterFactory
                                                .getOrkutAdapter().newRESTBatch();
                                        brtx.add(tx);
                                        // The body travels as a single "content" parameter of the
                                        // batch, next to the vote transaction for this community
                                        // and poll.
                                        brtx.setParams(new ArrayList<Map.Entry<String, String>>(
                                                params.entrySet()));
                                        OrkutAdapterFactory.getOrkutAdapter()
                                                .submitRESTBatch(brtx);
                                        brtx.getResponse();
                                        Utilities.getAnalyticsTracker(
                                                getApplicationContext())
                                                .trackEvent("Write",
                                                        "Poll vote",
                                                        "CommunityPollVoteActivity");

                                    } catch (Exception e) {
                                        // Failures are only reported here. onPostExecute still
                                        // runs, so the result code is set and the poll reloads
                                        // even after an error.
                                        Utilities.showError();
                                        Utilities.registerException(e,
                                                CommunityPollVoteActivity.this,
                                                "Error voting poll.");
                                        e.printStackTrace();
                                    }
									return null;
								}

								@Override
								protected void onPostExecute(Void v) {
									// A caller that checks for 1001, as CommunityPollsActivity
									// does, refreshes its own list when this screen returns.
									CommunityPollVoteActivity.this
											.setResult(1001);
									refresh();
									getSpinner().setVisibility(View.GONE);
								}
							}.execute();
						}
					}
				}
			});
		}
		
		return pollVoteFooter;
	}
	
	/**
	 * The cache entry is evicted first so that getRESTPoll fetches the server's current state
	 * instead of the cached poll. A parent is assumed to be a CommunityHostActivity.
	 */
	protected final void refresh() {
		OrkutdroidCacheManager.getCommunityPollVoteCache().evict(getCommId() + " " + getPollId());
        getRESTPoll();
        if (CommunityPollVoteActivity.this.getParent() != null) {
            CommunityHostActivity parent = (CommunityHostActivity) CommunityPollVoteActivity.this
                    .getParent();
            parent.refresh();
        }
    }

	private ProgressBarMonitor progressSpinner;
    // or null if not yet loaded from the layout

    protected final ProgressBarMonitor getSpinner() {
        // Built lazily on first use, showing the refresh image and hiding the spinner. The layout
        // must already be set, as onCreate does before any fetch, or the views are not found.
        if (progressSpinner == null) {
            ProgressBar activitySpinner = (ProgressBar) findViewById(R.id.progressSpinner);
            ImageView imgrefresh = (ImageView) findViewById(R.id.refreshImg);
            imgrefresh.setVisibility(View.VISIBLE);
            activitySpinner.setVisibility(View.GONE);
            progressSpinner = new ProgressBarMonitor(activitySpinner,
                    imgrefresh);
        }
        return progressSpinner;
    }
    
    /**
     * Read once from the "communityId" extra and then kept; if the extra is missing it stays null
     * and is re-read on each call.
     */
    protected final String getCommId() {
        if (this.commId == null) {
            this.commId = getIntent().getStringExtra("communityId");
        }
        return commId;
    }

    /**
     * Read once from the "pollId" extra and then kept.
     */
    protected final String getPollId() {
        if (this.pollId == null) {
            this.pollId = getIntent().getStringExtra("pollId");
        }
        return pollId;
    }

}
