package com.prilero.android.orkutdroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.OrkutPerson;
import com.prilero.android.orkutdroid.adapter.FriendsAdapter;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

/**
 * Friends tab of FriendsActivity: the friends of the "id" extra, narrowed by the search box to the
 * names containing its text. A tap on a row opens that friend's profile.
 */
public class FriendsListActivity extends OrkutBaseActivity {
  private ProgressBarMonitor progressSpinner;
  private ListView friendsListView;
  private EditText friendSearchEditText;
  /** Holds the whole list; the search shows a filtered copy of it. */
  private FriendsAdapter adapter;
  /** The signed-in user's friends are cached under "@me", which accepting a request evicts. */
  private String key;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.friends_list_activity);
    progressSpinner = ((OrkutBaseTabActivity) getParent()).getProgressSpiner();
    String userId = getIntent().getStringExtra("id");
    key = (userId == null || Utilities.isSelf(userId)) ? "@me" : userId;

    friendsListView = (ListView) findViewById(R.id.friendsListView);
    friendSearchEditText = (EditText) findViewById(R.id.friendSearchEditText);
    friendSearchEditText.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
        showFriends();
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    });
    // Accepting a request on the Requests tab, paused beside this one, sends the plain "refresh".
    registerReceiver(mIntentReceiver, new IntentFilter("refresh"));
    getFriends();
  }

  private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      getFriends();
    }
  };

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(mIntentReceiver);
  }

  private void getFriends() {
    progressSpinner.setVisibility(View.VISIBLE);
    OrkutdroidCacheManager.getFriendsCache().get(key,
        new OrkutdroidCallback(this, progressSpinner) {
          @Override
          public final void onSuccess(Object data, boolean isStale) {
            List<OrkutPerson> friends = (List<OrkutPerson>) data;
            if (friends == null || friends.size() == 0) {
              adapter = null;
              String[] noFriends = { getString(R.string.zero_friends) };
              friendsListView.setAdapter(new ArrayAdapter<String>(FriendsListActivity.this,
                  R.layout.listitem, noFriends));
            } else {
              adapter = new FriendsAdapter(FriendsListActivity.this, R.id.friendNameTextView,
                  friends);
              showFriends();
            }
            super.onSuccess(data, isStale);
          }
        });
  }

  /**
   * Shows the friends whose display name contains the search text, all of them for an empty box.
   */
  private void showFriends() {
    if (adapter == null) {
      return;
    }
    String search = friendSearchEditText.getText().toString();
    if (search.length() == 0) {
      friendsListView.setAdapter(adapter);
    } else {
      friendsListView.setAdapter(new FriendsAdapter(this, R.id.friendNameTextView,
          adapter.getFriendSearchList(search)));
    }
  }

  @Override
  protected final void refresh() {
    OrkutdroidCacheManager.getFriendsCache().evict(key);
    getFriends();
  }
}
