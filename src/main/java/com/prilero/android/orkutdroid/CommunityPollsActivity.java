/*
 * Lists a community's polls page by page. getRESTPolls loads the first page through the community
 * polls cache keyed by the community id and builds a RESTCommunityPollsAdapter. A "load more"
 * footer is kept only while the response has a non-empty next page token. morePollsClick fetches
 * the next page under "commId token" and appends it to the same adapter. An empty result or HTTP
 * 403 shows a single "no visible polls" row. refresh, also triggered by result 1001, evicts the
 * first page and reloads.
 */
package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.adapter.RESTCommunityPollsAdapter;
import com.prilero.android.orkutdroid.model.RestCommunityPolls;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.Utilities;

import net.oauth.OAuthProblemException;

public class CommunityPollsActivity extends BaseCommunityActivity {

    private RESTCommunityPollsAdapter mAdapter;
    
    /**
     * Shared by the first-page callback and the more-polls click: the latest response sets it, and
     * an empty string means there are no further pages.
     */
    private String nextPageToken = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.community_polls_activity);
        
        if(!Utilities.isOnline(this)){
            Toast.makeText(this, R.string.network_not_available_please_check_your_settings_, Toast.LENGTH_LONG).show();
        } else {
        	getRESTPolls();
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
		// Leaving the screen restores the add-topic layout according to canCreateTopic, while
		// onResume hides it again whenever this list is in front.
		getAddTopicLayout().setVisibility(
				canCreateTopic() ? View.VISIBLE : View.GONE);
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        getAddTopicLayout().setVisibility(View.GONE);
    }
	
	@Override
	protected final boolean showAddTopicLayout() {
		return false;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		// 1001 comes back from the vote screen after a vote and reloads the list; other results go
		// to the base class.
		if (resultCode == 1001) {
			refresh();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    private void getRESTPolls() {
    	final ListView pollsListView = (ListView)findViewById(R.id.communityPollsListView);
    	// The header is added only before any adapter is set, so a refresh does not add a second
    	// header, and it comes before setAdapter.
    	if (pollsListView.getAdapter() == null) {
    		pollsListView.addHeaderView(buildHeader());
    	}
    	Callback<String> getPollsCallback = new OrkutdroidCallback(this, this.getSpinner()) {

            public final void onSuccess(Object response, boolean isCachedResult) {
                String result = (String) response;
                try {
                	RestCommunityPolls polls = new RestCommunityPolls(result);
                	nextPageToken = polls.getNextPageToken();
                	
                	// A null poll list is caught and left as zero, so it falls into the same "no
                	// visible polls" branch as an empty one.
                	int pollsCount = 0;
                	try {
                		pollsCount = polls.getPolls().size();
                	} catch (NullPointerException npe) {
                		// No need to handle, 0 pollCounts indicates the same condition.
                	}
                	
                	if (pollsCount > 0) {
						mAdapter = new RESTCommunityPollsAdapter(CommunityPollsActivity.this,
                                R.id.friendNameTextView, polls.getPolls(), getCommId());
						// The footer is looked up by its "footer" tag, so it is added only when
						// missing and removed only when present.
						View footer = pollsListView.findViewWithTag("footer");
                    	if (!nextPageToken.contentEquals("")) {
                    		if (footer == null) {
            	                pollsListView.addFooterView(buildFooter(R.string.load_more_polls, morePollsClick));
                    		}
                    	} else {
                    		if (footer != null) {
            	                pollsListView.removeFooterView(footer);
                    		}
                    	}
                		// Setting the adapter after the footer changes means the new page list and
                		// its footer appear together.
                		pollsListView.setAdapter(mAdapter);
                	} else {
						String[] strings = {getString(R.string.no_visible_polls)};
						pollsListView.setAdapter(new ArrayAdapter<String>(
								CommunityPollsActivity.this,
								R.layout.listitem, strings));
                	}
                	
                    super.onSuccess(result, isCachedResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e, isCachedResult);
                }
            }
            
            @Override
			public void onFailure(Throwable e, boolean refreshAttempted) {
				// A 403 is shown as "no visible polls" rather than an error. The spinner is hidden
				// here because the base failure handling is skipped.
				if (e instanceof OAuthProblemException) {
					if (((OAuthProblemException) e).getHttpStatusCode() == 403) {
						getSpinner().setVisibility(View.GONE);
						String[] strings = {getString(R.string.no_visible_polls)};
						pollsListView.setAdapter(new ArrayAdapter<String>(
								CommunityPollsActivity.this,
								R.layout.listitem, strings));
						return;
					}
				}
				super.onFailure(e, refreshAttempted);
			}
        };
        this.getSpinner().setVisibility(View.VISIBLE);
        OrkutdroidCacheManager.getCommunityPollsCache().get(getCommId(), getPollsCallback);
    }

    private final View.OnClickListener morePollsClick = new View.OnClickListener() {
        public void onClick(View v) {
            final ListView pollsListView = (ListView) CommunityPollsActivity.this
                    .findViewById(R.id.communityPollsListView);
            // Appends the next page to the existing adapter. The footer only exists after a first
            // page has built mAdapter.
            Callback<String> morePollsCallback = new OrkutdroidCallback(CommunityPollsActivity.this,
                    CommunityPollsActivity.this.getSpinner()) {

                public final void onSuccess(Object response,
                        boolean isCachedResult) {
                    String result = (String) response;
                    try {
                        RestCommunityPolls morePolls = new RestCommunityPolls(
                                result);
                        nextPageToken = morePolls.getNextPageToken();

                        // A response whose string form equals this marker adds no polls, but its
                        // page token is still taken.
                        if (!morePolls.toString().contentEquals(
                                "{\"delete\":\"delete\"}")) {

                            mAdapter.addPolls(morePolls.getPolls());

                            mAdapter.notifyDataSetChanged();

                            View footer = pollsListView.findViewWithTag("footer");

                            // Keeps the footer in step with the new token: removed when no page
                            // follows, added back when one appears and the footer is missing.
                            if (footer != null
                                    && nextPageToken.contentEquals("")) {
                                pollsListView.removeFooterView(footer);
                            } else if (footer == null
                                    && !nextPageToken.contentEquals("")) {
                                pollsListView
                                        .addFooterView(buildFooter(R.string.load_more_polls, morePollsClick));
                            }

                        }
                        super.onSuccess(result, isCachedResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e, isCachedResult);
                    }
                }

            };

            CommunityPollsActivity.this.getSpinner().setVisibility(
                    View.VISIBLE);
            // The page key is the community id, a space and the token, e.g. "42 T2", so each page
            // is cached on its own.
            OrkutdroidCacheManager.getCommunityPollsCache().get(
                    getCommId() + " " + nextPageToken,
                    morePollsCallback);
        }
    };
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 20 is the unjoin entry handled in onOptionsItemSelected.
		menu.add(0, 20, 0,
				getText(R.string.unjoin)).setIcon(R.drawable.ic_menu_unjoin);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case 20: {
				handleUnjoin();
				result = true;
				break;
			}
			default: {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}
	
	@Override
	protected final int getHelpSiteCode() {
		return 7;
	}
	
	@Override
	protected final void refresh() {
		super.refresh();
		// Only the first-page key is evicted; pages cached under "commId token" keys are left in
		// the cache.
		OrkutdroidCacheManager.getCommunityPollsCache().evict(getCommId());
		getRESTPolls();
	}
}
