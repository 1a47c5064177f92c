/*
 * Lists only the user's friends among a community's members, by adding a friends-only marker to
 * the provider key and supplying the string shown when none are found.
 */
package com.prilero.android.orkutdroid;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.Utilities;

/**
 * Members tab listing only the user's friends in the community.
 */
public class FriendsOnCommunityActivity extends GenericCommunityMemberActivity {

  /**
   * The trailing "f" makes the provider ask for friends only: "commId f" for the first page,
   * "commId nextPage f" for later ones.
   */
  public String buildKey(String commId, String nextPage) {
    return (!Utilities.isNullOrEmpty(nextPage)) ? commId + " " + nextPage + " f"
        : commId + " f";
  }

  @Override
  protected int getNoFriendsId() {
    return R.string.no_friends_on_community;
  }
}
