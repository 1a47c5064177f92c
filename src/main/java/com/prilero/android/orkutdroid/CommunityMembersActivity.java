/*
 * Two-tab host for a community's members: an "all" tab and a friends tab, each a child activity
 * that gets the "communityId" extra from this activity's intent. Each tab's label text also serves
 * as its tag, and the intent given last supplies the tab's content.
 */
package com.prilero.android.orkutdroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.orkut.R;

public class CommunityMembersActivity extends OrkutBaseTabActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.community_members_activity);

    // Child intents and label views are built with the application context rather than this
    // activity.
    Context mContext = getApplicationContext();
    String commId = getIntent().getStringExtra("communityId");

    // All
    Intent allIntent = new Intent().setClass(mContext,
        AllCommunityMembersActivity.class);
    allIntent.putExtra("communityId",commId);
    setupTab(new TextView(mContext), getString(R.string.all), allIntent);

    // Friends
    Intent friendsIntent = new Intent().setClass(mContext,
        FriendsOnCommunityActivity.class);
    friendsIntent.putExtra("communityId",commId);
    setupTab(new TextView(mContext), 
        getString(R.string.friends_title), friendsIntent);

  }

  private void setupTab(final View view, final String tag, Intent intent) {
    View tabview;
    TabHost tabHost = getTabHost();
    LayoutInflater inflater = LayoutInflater.from(tabHost.getContext());
    tabview = inflater.inflate(R.layout.tabs_bg, null);
    ((TextView) tabview.findViewById(R.id.tabsText)).setText(tag);

    // The intent set after the factory is what the tab shows.
    TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview)
        .setContent(new TabHost.TabContentFactory() {

          public View createTabContent(String tag) {
            return view;
          }
        }).setContent(intent);
    tabHost.addTab(tabSpec);
  }

}
