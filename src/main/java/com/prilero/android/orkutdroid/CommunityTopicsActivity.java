package com.prilero.android.orkutdroid;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.adapter.RESTCommunityTopicsAdapter;
import com.prilero.android.orkutdroid.model.RestCommunityTopics;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.Utilities;

import net.oauth.OAuthProblemException;

/**
 * Topics tab of a community: the community header, then its topics a page at a time with a
 * "load more" footer while the server returns a next page token. A "topicId" extra (from a link)
 * opens that topic's messages.
 */
public class CommunityTopicsActivity extends BaseCommunityActivity {

    private RESTCommunityTopicsAdapter mAdapter;

    private String nextPageToken = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.community_topics_activity);
        getRESTTopics();
        String topicId = getIntent().getStringExtra("topicId");
        if (!Utilities.isNullOrEmpty(topicId)) {
            getTopic(topicId);
        }
    }

    private void getRESTTopics() {
        final ListView topicsListView = (ListView) findViewById(R.id.communityTopicsListView);
        // The header asks for the membership, which openTopic waits for. It is added once, before
        // any adapter.
        if (topicsListView.getAdapter() == null) {
            topicsListView.addHeaderView(buildHeader());
        }
        Callback<String> getTopicsCallback = new OrkutdroidCallback<String>(this, getSpinner()) {

            @Override
            public final void onSuccess(String result, boolean isCachedResult) {
                try {
                    RestCommunityTopics topics = new RestCommunityTopics(result);
                    nextPageToken = topics.getNextPageToken();
                    if (topics.getTopics() != null && topics.getTopics().size() > 0) {
                        mAdapter = new RESTCommunityTopicsAdapter(CommunityTopicsActivity.this,
                                R.id.topicTitleTextView, topics.getTopics(), getCommId());
                        View footer = topicsListView.findViewWithTag("footer");
                        if (!nextPageToken.contentEquals("")) {
                            if (footer == null) {
                                topicsListView.addFooterView(buildFooter(R.string.load_more_topics, moreTopicsClick));
                            }
                        } else if (footer != null) {
                            topicsListView.removeFooterView(footer);
                        }
                        topicsListView.setAdapter(mAdapter);
                    } else {
                        showText(topicsListView, R.string.no_visible_topics);
                    }
                    super.onSuccess(result, isCachedResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e, isCachedResult);
                }
            }

            @Override
            public void onFailure(Throwable e, boolean refreshAttempted) {
                // A 403 means the topics are closed to this user, which is shown as text.
                if (e instanceof OAuthProblemException
                        && ((OAuthProblemException) e).getHttpStatusCode() == 403) {
                    getSpinner().setVisibility(View.GONE);
                    showText(topicsListView, R.string.cant_see_topics);
                    return;
                }
                super.onFailure(e, refreshAttempted);
            }
        };
        getSpinner().setVisibility(View.VISIBLE);
        // The first page is cached under the community id alone, later pages under
        // "<commId> <token>".
        OrkutdroidCacheManager.getCommunityTopicsCache().get(getCommId(), getTopicsCallback);
    }

    private void showText(ListView topicsListView, int text) {
        String[] strings = { getString(text) };
        topicsListView.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem, strings));
    }

    private final View.OnClickListener moreTopicsClick = new View.OnClickListener() {
        public void onClick(View v) {
            final ListView topicsListView = (ListView) findViewById(R.id.communityTopicsListView);
            Callback<String> moreTopicsCallback = new OrkutdroidCallback<String>(
                    CommunityTopicsActivity.this, getSpinner()) {

                @Override
                public final void onSuccess(String result, boolean isCachedResult) {
                    try {
                        RestCommunityTopics moreTopics = new RestCommunityTopics(result);
                        nextPageToken = moreTopics.getNextPageToken();
                        mAdapter.addTopics(moreTopics.getTopics());
                        mAdapter.notifyDataSetChanged();
                        View footer = topicsListView.findViewWithTag("footer");
                        if (footer != null && nextPageToken.contentEquals("")) {
                            topicsListView.removeFooterView(footer);
                        }
                        super.onSuccess(result, isCachedResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e, isCachedResult);
                    }
                }
            };
            getSpinner().setVisibility(View.VISIBLE);
            OrkutdroidCacheManager.getCommunityTopicsCache().get(
                    getCommId() + " " + nextPageToken, moreTopicsCallback);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 20 must match the case in onOptionsItemSelected.
        menu.add(0, 20, 0, getText(R.string.unjoin)).setIcon(R.drawable.ic_menu_unjoin);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 20) {
            handleUnjoin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final int getHelpSiteCode() {
        return 7;
    }

    @Override
    protected final void refresh() {
        super.refresh();
        // Evicts the first page and, by prefix, the later ones.
        OrkutdroidCacheManager.getCommunityTopicsCache().evict(getCommId());
        getRESTTopics();
    }
}
