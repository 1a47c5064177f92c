/*
 * Fills the profile screen from three cached lookups for the user from getProfileUserId(): the
 * friend list, the profile itself and the community data. Each lookup shows the shared progress
 * spinner and passes an OrkutdroidCallback that writes only into its own views, so the three
 * results can arrive in any order. The friend and community rows become clickable only when their
 * count is above zero. refresh evicts the friends and communities caches before fetching again.
 */
package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.Address;
import com.google.orkut.client.api.OrkutPerson;
import com.prilero.android.orkutdroid.model.Phone;
import com.prilero.android.orkutdroid.model.RestCommunities;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.Date;
import java.util.List;

/**
 * Shows profile details and friend and community counts for the user from getProfileUserId().
 */
public class ProfileActivity extends BaseProfileActivity {
  
  /**
   * Opens the friend list of the same user. The communities listener below follows the same
   * pattern for CommunitiesActivity.
   */
  private final View.OnClickListener friendsClick = new View.OnClickListener() {
    public void onClick(View v) {
      Intent intent = new Intent(ProfileActivity.this, FriendsActivity.class);
      intent.putExtra("id", getProfileUserId());
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
  };
  
  private final View.OnClickListener communitiesClick = new View.OnClickListener() {
    public void onClick(View v) {
      Intent intent = new Intent(ProfileActivity.this, CommunitiesActivity.class);
      intent.putExtra("id", getProfileUserId());
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
  };

  private void getFriendsCount() {
    final TextView friendsLabel;
    
    // Declared final so the callback can still write to this label after the method returns.
    friendsLabel = (TextView) findViewById(R.id.friendsCountLabel);
    
    Callback<List<OrkutPerson>> friendsCallback = new OrkutdroidCallback(this,
        getProgressSpinner()) {
      @SuppressWarnings("unchecked")
      @Override
      public void onSuccess(Object resultObject, boolean cached) {
        List<OrkutPerson> result = (List<OrkutPerson>) resultObject;
        int numFriends = result.size();
        String friendsCountString = "";
        // No friends gives the zero_friends text; for example, 12 friends gives "12 " followed by
        // the friends text.
        if (numFriends == 0) {
          friendsCountString = getString(R.string.zero_friends);
        } else {
          friendsCountString = numFriends + " " + getString(R.string.friends);
        }
        friendsLabel.setText(friendsCountString);
        // The click listener is attached only when there is at least one friend, so an empty list
        // never opens FriendsActivity.
        if (numFriends > 0){
          findViewById(R.id.friendsButton).setOnClickListener(friendsClick);
        }
        super.onSuccess(result, cached);
      }

      @Override
      public void onFailure(Throwable error, boolean cached) {
        super.onFailure(error, cached);
        // A failed fetch shows the zero-friends text and attaches no click listener.
        friendsLabel.setText(getString(R.string.zero_friends));
      }
    };
    
    getProgressSpinner().setVisibility(View.VISIBLE);
    OrkutdroidCacheManager.getFriendsCache().get(getProfileUserId(), friendsCallback);
  }
  
  private void getCommunitiesCount() {
    
    Callback<String> communitiesCallback = new OrkutdroidCallback(this, getProgressSpinner()) {
      @Override
      public void onSuccess(Object resultObject, boolean cached) {
        String result = (String) resultObject;
        try {
          // The cached value is a raw string that is parsed here. Any exception, a parse error
          // included, goes to this callback's onFailure at the catch.
          RestCommunities communities = new RestCommunities(result);

          // A "delete" marker means there is no community list to show.
          if (!communities.toString().contentEquals("{\"delete\":\"delete\"}")) {
            int numCommunities = communities.getCommunities().size();
            String communitiesLabel = "";
            // There are three wordings: 0 uses zero_communities, 1 uses one_community, and for
            // example 5 gives "5 " followed by the communities text.
            if (numCommunities == 0) {
              communitiesLabel = getString(R.string.zero_communities);
            } else if (numCommunities == 1) {
              communitiesLabel = getString(R.string.one_community);
            } else {
              communitiesLabel = numCommunities + " " + getString(R.string.communities);
            }
            TextView tv = (TextView) findViewById(R.id.communitiesCountLabel);
            tv.setText(communitiesLabel);
            if (numCommunities != 0) {
              findViewById(R.id.communitiesButton).setOnClickListener(communitiesClick);
            }
          }
          super.onSuccess(result, cached);
        } catch (Exception e) {
          e.printStackTrace();
          this.onFailure(e, cached);
        }

      }
    };

    getProgressSpinner().setVisibility(View.VISIBLE);
    OrkutdroidCacheManager.getCommunitiesCache().get(getProfileUserId(), communitiesCallback);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    setLayout(R.layout.profile_activity);
    
    if (!Utilities.isOnline(this)) {
      Toast.makeText
      (this, R.string.network_not_available_please_check_your_settings_, Toast.LENGTH_LONG).show();
    }

    // The header goes in at index 0, so it sits above the panel's other children.
    RelativeLayout mainPanel = (RelativeLayout) findViewById(R.id.mainPanel);

    mainPanel.addView(buildHeader(), 0);
    getFriendsCount();

    final OrkutdroidCallback callback = new OrkutdroidCallback(this, getProgressSpinner()) {
      @Override
      public void onSuccess(Object resultObject, boolean cached) {
        OrkutPerson result = (OrkutPerson) resultObject;
        try {
          String status = result.getRelationshipStatus();
          LinearLayout statusHolder = (LinearLayout) findViewById(R.id.statusHolder);
          // The relationship row is hidden when the status is null or empty.
          if ((status == null) || status.contentEquals("")) {
            statusHolder.setVisibility(View.GONE);
          } else {
            statusHolder.setVisibility(View.VISIBLE);
            TextView statusText = (TextView) findViewById(R.id.statusTextView);
            statusText.setText(status);
          }
        }
        catch (NullPointerException e) {
        }
        StringBuilder sb = new StringBuilder();
        Address address = result.getAddress();
        LinearLayout LocationHolder = (LinearLayout) findViewById(R.id.LocationHolder);
        // Locality and country are joined with ", " when both are present. Only the country is
        // shown when there is no locality, and an address with neither ends up hidden further
        // down.
        if (address == null) {
          LocationHolder.setVisibility(View.GONE);
        } else {
          LocationHolder.setVisibility(View.VISIBLE);
          String locaity = address.getLocality();
          String Country = address.getCountryCode();
          if ((null != locaity) && (!locaity.equals(""))) {
            sb.append(locaity);
            if ((null != Country) && (!Country.equals(""))) {
              sb.append(", " + Country);
            }
          }
          else if ((null != Country) && (!Country.equals(""))) {
            sb.append(Country);
          }
        }
        String location = sb.toString();
        TextView locationText = (TextView) findViewById(R.id.locationTextView);
        if (!location.contentEquals("")) {
          locationText.setText(location);
        }
        else {
          LocationHolder.setVisibility(View.GONE);
        }
        String aboutMe = Utilities.cleanAboutMe(result.getAboutMe()).trim();
        LinearLayout aboutMeHolder = (LinearLayout) findViewById(R.id.aboutHolder);
        if (aboutMe.length() > 0) {
          aboutMeHolder.setVisibility(View.VISIBLE);
          HtmlParser.render(ProfileActivity.this,
              (LinearLayout) findViewById(R.id.aboutContent), aboutMe);
        }
        else {
          aboutMeHolder.setVisibility(View.GONE);
        }
        LinearLayout birthdayHolder = (LinearLayout) findViewById(R.id.birthdayHolder);
        if (result.getBirthday() > 0) {
          birthdayHolder.setVisibility(View.VISIBLE);
          String birthday = "";
          // The birthday is treated as seconds and multiplied by 1000, because Date takes
          // milliseconds. Only the month name and the day of the month are shown, and getMonth
          // counts from 0 for January.
          Date date = new Date(result.getBirthday() * 1000);
          birthday = Utilities.monthName(date.getMonth()) + " "
          + Integer.toString(date.getDate());

          TextView birthdayText = (TextView) findViewById(R.id.birthdayTextView);
          birthdayText.setText(birthday);
        }
        else {
          birthdayHolder.setVisibility(View.GONE);
        }
        Phone phoneAndType;
        LinearLayout phoneHolder = (LinearLayout) findViewById(R.id.phoneHolder);
        // The phone row is visible whenever any number exists. The text shows the last entry whose
        // type contains "mobile", so an earlier mobile number is overwritten by a later one.
        if (result.getPhoneNumberCount() == 0) {
          phoneHolder.setVisibility(View.GONE);
        }
        else {
          phoneHolder.setVisibility(View.VISIBLE);
          for (int i = 0; i < result.getPhoneNumberCount(); i++) {
            phoneAndType = result.getPhoneAndType(i);
            if (phoneAndType.getType().contains("mobile")) {
              phoneHolder.setVisibility(View.VISIBLE);
              TextView phone = (TextView) findViewById(R.id.phoneNumberTextView);
              phone.setText(phoneAndType.getNumber());
            }
          }
        }
        locationText.setText(location);
        super.onSuccess(result, cached);
      }

      @Override
      public void onFailure(Throwable error, boolean cached) {
        super.onFailure(error, cached);
      }
    };
    getProgressSpinner().setVisibility(View.VISIBLE);
    OrkutdroidCacheManager.getProfileCache().get(getProfileUserId(), callback);
    LinearLayout communitiesHolder = (LinearLayout) findViewById(R.id.communitiesButtonHolder);
    // The communities row is always made visible, and its label is filled once getCommunitiesCount
    // returns.
    communitiesHolder.setVisibility(View.VISIBLE);
    getCommunitiesCount();
  }
  @Override
  protected final int getHelpSiteCode() {
    return 1;
  }
  @Override
  protected final void refresh() {
    super.refresh();
    // Only the friends and communities caches are evicted here before they are reloaded;
    // getProfile handles the profile.
    OrkutdroidCacheManager.getFriendsCache().evict(getProfileUserId());
    getFriendsCount();
    getProfile();
    OrkutdroidCacheManager.getCommunitiesCache().evict(getProfileUserId());
    getCommunitiesCount();
  }
}
