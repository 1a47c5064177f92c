package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.Utilities;

/**
 * Tab host with a person's friends list. For the signed-in user it also has the pending friend
 * requests and the upcoming birthdays, which exist only for "@me"; the "toFriendRequest" extra
 * opens on the requests tab.
 */
public class FriendsActivity extends OrkutBaseTabActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.friends_activity);
    // The tabs' activities reach the spinner through getParent(), so it must exist before the
    // first tab is added.
    createProgressSpiner();

    String userId = getIntent().getStringExtra("id");
    Intent friendsIntent = new Intent(this, FriendsListActivity.class);
    friendsIntent.putExtra("id", userId);
    setupTab(R.string.friends_title, friendsIntent);

    if (userId == null || Utilities.isSelf(userId)) {
      setupTab(R.string.requests, new Intent(this, PendingFriendRequestActivity.class));
      setupTab(R.string.birthdays, new Intent(this, BirthdaysActivity.class));
      if (getIntent().getBooleanExtra("toFriendRequest", false)) {
        getTabHost().setCurrentTabByTag(getString(R.string.requests));
      }
    }
  }

  /**
   * The localized label is the tab's tag; the tab shows the activity the intent starts.
   */
  private void setupTab(int label, Intent intent) {
    TabHost host = getTabHost();
    String tagText = getString(label);
    View tabView = LayoutInflater.from(host.getContext()).inflate(R.layout.tabs_bg, null);
    ((TextView) tabView.findViewById(R.id.tabsText)).setText(tagText);
    host.addTab(host.newTabSpec(tagText).setIndicator(tabView).setContent(intent));
  }
}
