/*
 * Builds a three-tab host for one user: profile, scraps and photos. Each tab runs its own
 * activity, started from an Intent that carries the user id from this activity's "id" extra. The
 * profile and scraps tabs also get friendGivenName; the profile tab also gets friendsCount, which
 * is 0 when the extra is absent, and the scraps tab gets isSelf from Utilities.isSelf. setupTab
 * inflates a tabs_bg indicator that shows the translated tab label.
 */
package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.Utilities;

public class ProfileHostActivity extends OrkutBaseTabActivity {
  private String userId;

  private boolean isSelf;

  private int friendsCount;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.profile_host_activity);
    userId = getIntent().getStringExtra("id");
    isSelf = Utilities.isSelf(userId);
    friendsCount = getIntent().getIntExtra("friendsCount", 0);

    Intent profileIntent;
    profileIntent = new Intent(this, ProfileActivity.class);
    profileIntent.putExtra("id", userId);
    profileIntent.putExtra("friendGivenName", getIntent().getStringExtra("friendGivenName"));
    profileIntent.putExtra("friendsCount", friendsCount);
    TextView profile = new TextView(this);
    setupTab(profile, R.string.profile, profileIntent);

    Intent scrapsIntent;
    scrapsIntent = new Intent(this, ScrapsActivity.class);
    scrapsIntent.putExtra("id", userId);
    scrapsIntent.putExtra("isSelf", isSelf);
    scrapsIntent.putExtra("friendGivenName", getIntent().getStringExtra("friendGivenName"));
    TextView scraps = new TextView(this);
    setupTab(scraps, R.string.scraps, scrapsIntent);

    Intent photoIntent;
    photoIntent = new Intent(this, PhotosActivity.class);
    photoIntent.putExtra("id", userId);
    TextView photos = new TextView(this);
    setupTab(photos, R.string.photos, photoIntent);

    getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {       
        }
      });
    

  }

  /**
   * Each tab is identified by its label text, which serves as both the indicator text and the
   * TabSpec tag. The intent passed to the last setContent call is what the tab displays.
   */
  private void setupTab(final View view, final int label, Intent intent) {
    TabHost host = this.getTabHost();

    String tagText = this.getString(label);
    View tabView =  LayoutInflater.from( host.getContext() ).inflate(
        R.layout.tabs_bg, null);
    TextView tabText = ((TextView)tabView.findViewById(R.id.tabsText));
    tabText.setText(tagText);
    TabHost.TabSpec tab = host.newTabSpec(tagText)
    .setIndicator(tabView)
    .setContent(
        new TabHost.TabContentFactory() {
          public View createTabContent(String tag) {
            return view;
        }
      }).setContent(intent);
      host.addTab(tab);
  }
}
