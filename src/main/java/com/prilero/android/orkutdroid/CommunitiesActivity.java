/*
 * Shows a user's communities, loaded as a response body through the communities cache keyed by
 * user ID, and narrows the list as the user types. onCreate and refresh both go through
 * getRESTCommunities, which shows the spinner and hands the cache a callback that parses the body
 * and installs a new adapter in the shared adapter field. The search watcher reads that field, so
 * typing before the first successful load changes nothing. The scroll position saved in onPause is
 * put back in onResume, and the views are looked up lazily through getters that keep what
 * findViewById returned.
 */
package com.prilero.android.orkutdroid;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.adapter.RestCommunitiesAdapter;
import com.prilero.android.orkutdroid.model.RestCommunities;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CommunitiesActivity extends OrkutBaseActivity {
  
  private ListView communitiesListView;
  private EditText communitySearch;
  private RestCommunitiesAdapter adapter;

  // Progress bar monitor
  private ProgressBarMonitor progressSpinner;
  // Save list view data
  private int currentPosition;
  /**
   * Pixel offset of the first visible row from the top of the list, kept with currentPosition so
   * onResume can restore the exact scroll; for example, position 5 with top -30 puts the sixth row
   * back 30 pixels above the list's top edge.
   */
  private int top;
  // User ID
  private String userId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before the lazy view getters run, because they call findViewById on
    // it.
    setLayout(R.layout.communities_activity);
    // Force keyboard to be hidden initially
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Set filter watcher
    getCommunitySearch().addTextChangedListener(filterTextWatcher);
    // Load communities
    getRESTCommunities();
  }
  
  
  // Refresh view item.
  @Override
  public final void refresh() {
    // Remove data from cache
    OrkutdroidCacheManager.getCommunitiesCache().evict(getTargetUserId());
    // Get communities list again
    getRESTCommunities();
  }

  /**
   * Shared by onCreate and refresh; refresh evicts the same user-ID key first, so this callback
   * then sees a cache miss.
   */
  private void getRESTCommunities() {
    Callback<String> communitiesCallback = new OrkutdroidCallback(this,
        getSpinner()) {
      public void onSuccess(Object result, boolean cacheHit) {
        // The cast sits outside the try, so only parsing and adapter errors below are turned into
        // onFailure.
        String responseBody = (String) result;
        try {
          RestCommunities rc = new RestCommunities(responseBody);
          // A body that parses to the delete marker leaves the current list untouched, but the
          // base success handling below still runs.
          if (!rc.toString().contentEquals("{\"delete\":\"delete\"}")) {
            adapter = new RestCommunitiesAdapter(CommunitiesActivity.this,
                R.id.friendNameTextView, rc.getCommunities());
            getCommunitiesListView().setAdapter(adapter);
          }
          super.onSuccess(responseBody, cacheHit);
        } catch (Exception ex) {
          ex.printStackTrace();
          // Reports the failure through the same callback with the original cacheHit flag.
          onFailure(ex, cacheHit);
        }
      }
    };

    // Show spinner
    getSpinner().setVisibility(View.VISIBLE);

    // Load communities through the cache
    OrkutdroidCacheManager.getCommunitiesCache().get(
        getTargetUserId(), communitiesCallback);
  }
  
  private TextWatcher filterTextWatcher = new TextWatcher() {
    public final void afterTextChanged(Editable s) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }
    
    public final void onTextChanged(CharSequence s, int start, int before,
        int count) {
      if (adapter != null) {
        // Only the loaded adapter in the field is queried on each keystroke; the sorted adapter
        // built below is shown but never stored, so each search starts from the loaded data.
        adapter.getFilter().filter(s.toString());

        // Update list view
        ArrayList<RestCommunities.CommunityBase> communities = adapter
            .getCommunitiesSearchList(s.toString());
        Collections.sort(communities, comparator);
        getCommunitiesListView().setAdapter(
            new RestCommunitiesAdapter(CommunitiesActivity.this,
                1, communities));
      }
    }
  };
  
  private final Comparator<RestCommunities.CommunityBase> comparator = 
      new Comparator<RestCommunities.CommunityBase>() {
        public final int compare(
            RestCommunities.CommunityBase community1,
            RestCommunities.CommunityBase community2) {
          // Orders case-insensitively by name, so "apple" sorts before "Banana" even though 'B'
          // precedes 'a' in plain code-point order.
          return community1.getName().compareToIgnoreCase(community2.getName());
        }
      };

  @Override
  protected void onPause() {
    super.onPause();
    // Hide keyboard
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getCommunitySearch().getWindowToken(), 0);

    // Save scroll
    currentPosition = getCommunitiesListView().getFirstVisiblePosition();
    View v = getCommunitiesListView().getChildAt(0);
    // An empty list has no child at index 0, so the offset falls back to 0.
    top = (v == null) ? 0 : v.getTop();

  }

  @Override
  protected void onResume() {
    super.onResume();
    if (getCommunitiesListView() != null) {
      getCommunitiesListView().setSelectionFromTop(currentPosition, top);
    }
  }

  // Get list of communities.
  private ListView getCommunitiesListView() {
    if (communitiesListView == null) {
      communitiesListView = (ListView) findViewById(R.id.communitiesListView);
    }
    return communitiesListView;
  }
  
  // Get search EditText
  private EditText getCommunitySearch() {
    if (communitySearch == null) {
      communitySearch = (EditText) findViewById(R.id.communitiesSearchEditText);
    }
    return communitySearch;
  }
  
  // Get user ID
  private String getTargetUserId() {
    if (userId == null) {
      userId = getIntent().getStringExtra("id");
      // The "id" extra is read once; an empty or wildcard ID becomes the signed-in user's own ID,
      // so loading and eviction use the same cache key.
      if (Utilities.userIdIsEmptyOrWildcard(userId)) {
        userId = Utilities.getSelfUserId();
      }
    }
    return userId;
  }

  // Get spinner
  private ProgressBarMonitor getSpinner() {
    if (progressSpinner == null) {
      ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressSpinner);
      ImageView refreshImg = (ImageView) findViewById(R.id.refreshImg);
      // The first call puts the monitor in its idle look, with the refresh image shown and the bar
      // hidden, before wrapping both views.
      refreshImg.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
      progressSpinner = new ProgressBarMonitor(progressBar, refreshImg);
    }
    return progressSpinner;
  }

}
