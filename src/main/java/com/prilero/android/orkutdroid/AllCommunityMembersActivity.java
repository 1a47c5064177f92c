/*
 * Builds the members cache key: the community id alone for the first page, otherwise the id and
 * page joined by a space, such as "c1 2".
 */
package com.prilero.android.orkutdroid;

import com.prilero.android.orkutdroid.utility.Utilities;

public class AllCommunityMembersActivity extends
    GenericCommunityMemberActivity {

  public String buildKey(String commId, String nextPage) {
    return (!Utilities.isNullOrEmpty(nextPage)) ? commId + " " + nextPage
        : commId;
  }
}
