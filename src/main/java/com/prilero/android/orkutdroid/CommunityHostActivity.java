/*
 * Tab host for one community with three tabs—topics, description and polls—each run as a child
 * activity that receives the community ID from the "communityId" extra; the topics tab also gets
 * the optional "topicId" extra. refresh evicts the signed-in user's community list plus this
 * community's topics and membership entries. It uses the commId field directly, so it relies on
 * onCreate having filled that field through getCommId.
 */
package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.utility.Utilities;

/**
 * <p>
 * This is the TabHost for community.
 * </p>
 * 
 */
public class CommunityHostActivity extends OrkutBaseTabActivity {
  
  // Community ID
  private String commId;

  public final void refresh() {
    // Remove data to community list
    OrkutdroidCacheManager.getCommunitiesCache().evict(
        Utilities.getSelfUserId());
    OrkutdroidCacheManager.getCommunityTopicsCache().evict(commId);
    // Remove data to membership list
    OrkutdroidCacheManager.getCommunityMembershipCache().evict(commId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.community_host_activity);

    Intent topicsIntent = new Intent(this, CommunityTopicsActivity.class);
    topicsIntent.putExtra("communityId", getCommId());
    topicsIntent.putExtra("topicId", getIntent()
        .getStringExtra("topicId"));
    setupTab(new TextView(this), R.string.topics, topicsIntent);

    Intent descriptionIntent = new Intent(this, CommunityActivity.class);
    descriptionIntent.putExtra("communityId", getCommId());
    setupTab(new TextView(this), R.string.description, descriptionIntent);

    Intent pollsIntent = new Intent(this, CommunityPollsActivity.class);
    pollsIntent.putExtra("communityId", getCommId());
    setupTab(new TextView(this), R.string.polls, pollsIntent);
  }

  /**
   * Each tab is tagged and labelled with the localized string, shown through the shared
   * tab-background layout.
   */
  private View setupTab(final View view, final int tag, Intent intent) {
    View tabview;
    TabHost tabHost = getTabHost();
    String tabString = getString(tag);
    LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
    tabview = inflater.inflate(R.layout.tabs_bg, null);
    ((TextView) tabview.findViewById(R.id.tabsText)).setText(tabString);

    TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabString).setIndicator(tabview)
        .setContent(new TabHost.TabContentFactory() {

          public View createTabContent(String tag) {
            return view;
          }
        }).setContent(intent);
    tabHost.addTab(tabSpec);
    return tabview;
  }
  
  /**
   * Reads the "communityId" extra once and keeps it for refresh.
   */
  private String getCommId() {
    if (commId == null) {
      commId = getIntent().getStringExtra("communityId");
    }
    return commId;
  }
}
