/*
 * Shows a community's members in a paged list, reading each page from the shared community-members
 * cache under a key that subclasses build from the community id and a page token. onCreate loads
 * the first page. Its callback turns each member into an OrkutPerson, installs a new
 * FriendsAdapter, and keeps a "load more" footer only while the response carries a next-page
 * token. Tapping the footer fetches the page for the stored token and appends its members to the
 * same adapter, so both callbacks share adapter and nextPageToken. refresh clears both and reloads
 * from the first page.
 */
package com.prilero.android.orkutdroid;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.OrkutPerson;
import com.prilero.android.orkutdroid.adapter.FriendsAdapter;
import com.prilero.android.orkutdroid.model.ActivityPerson;
import com.prilero.android.orkutdroid.model.CommunityMembers;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;

import java.util.ArrayList;
import java.util.List;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public abstract class GenericCommunityMemberActivity extends
		OrkutBaseActivity {
	/**
	 * Replaced by each first-page load and appended to by the footer handler; null after refresh
	 * until a reload installs a new one.
	 */
	private FriendsAdapter adapter;
  private String commId;
  /**
   * An empty value requests the first page; after a load, an empty value means no further page,
   * which removes the footer.
   */
  private String nextPageToken = "";
	private ProgressBarMonitor progressSpinner;

  /** Wraps a community member into an OrkutPerson holding its name, thumbnail and id. */
  private static OrkutPerson getOrkutPerson(ActivityPerson activityPerson) throws JSONException {
    // Builds the JSON shape OrkutPerson reads: the name nested as givenName, with thumbnailUrl and
    // id at the top level.
    JSONObject personJson = new JSONObject();
    JSONObject nameJson = new JSONObject();
    nameJson.put("givenName", activityPerson.getPersonName());
    personJson.put("name", nameJson);
    personJson.put("thumbnailUrl", activityPerson.getPersonThumbnailUrl());
    personJson.put("id", activityPerson.getPersonId());
    return new OrkutPerson(personJson);
  }
	
  /**
   * Subclasses may override this to show a different message when the list is empty.
   */
  protected int getNoFriendsId() {
    return R.string.zero_members;
  }

  private void getMembers() {
    Callback<String> membersCallback = new OrkutdroidCallback(this, getSpinner()) {

      @Override
      public final void onSuccess(Object data, boolean isStale) {
        final String jsonString = (String) data;
        // Stale data only reaches the base callback; the list is rebuilt from fresh data alone.
        if (isStale) {
          super.onSuccess(jsonString, isStale);
        } else {
          try {
            ListView membersListView = (ListView) findViewById(R.id.membersListView);
            CommunityMembers communityMembersPage = new CommunityMembers(jsonString);
            nextPageToken = communityMembersPage.getNextPageToken();
            List<OrkutPerson> orkutPersons = new ArrayList<OrkutPerson>();
            // A response equal to the delete marker leaves the current list and footer as they
            // are, yet still reports success below.
            if (!jsonString.toString().contentEquals("{\"delete\":\"delete\"}")) {
              List<ActivityPerson> membersList = communityMembersPage.getMembersList();
              // With no members the list shows one row with the empty message. The adapter field
              // is not replaced and the footer is not touched.
              if (membersList == null || membersList.size() == 0) {
                  String[] arr = { getString(getNoFriendsId()) };
                  membersListView.setAdapter(new ArrayAdapter<String>(GenericCommunityMemberActivity.this, R.layout.listitem, arr));
                  super.onSuccess(jsonString, isStale);
                  return;
              }
              for (ActivityPerson activityPerson : membersList) {
                orkutPersons.add(getOrkutPerson(activityPerson));
              }
              adapter = new FriendsAdapter(GenericCommunityMemberActivity.this, R.id.friendNameTextView, orkutPersons);
              View footerView = membersListView.findViewWithTag("footer");
              // The footer is looked up by its tag. It is removed when no next page exists and
              // added only when none is present, so at most one footer is ever added.
              if(nextPageToken.contentEquals("")) {
                if(footerView != null)
                  membersListView.removeFooterView(footerView);
              } else if(footerView == null) {
                membersListView.addFooterView(buildFooter(R.string.load_more_members, moreMembersClick));
              }
              
              // Set after the footer change; older ListView versions require footers to be added
              // before setAdapter.
              membersListView.setAdapter(adapter);
            }
            super.onSuccess(jsonString, isStale);
          } catch (Exception e) {
            e.printStackTrace();
            // Parsing or building errors go to onFailure with the same staleness flag, so the
            // spinner is handled by the base callback.
            onFailure(e, isStale);
          }
        }
      }
    };
    getSpinner().setVisibility(View.VISIBLE);
    // Uses the current token, so a first load or a reload after refresh asks for buildKey(id, "").
    OrkutdroidCacheManager.getCommunityMembersCache().get(buildKey(getCommId(), nextPageToken),
        membersCallback);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.community_members_generic_activity);
    getMembers();
  }

  private final View.OnClickListener moreMembersClick = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // While a refresh rebuilds the list there is nothing to append to; the reload brings the
      // first page and its footer.
      if (adapter == null) {
        return;
      }
      @SuppressWarnings("unchecked")
      Callback<String> moreMembersCallback = new OrkutdroidCallback(
          GenericCommunityMemberActivity.this, getSpinner()) {
        @Override
        public final void onSuccess(Object data, boolean isStale) {

          String jsonResponse = (String) data;

          if (isStale) {
            super.onSuccess(jsonResponse, isStale);
          }

          else {
            try {
              CommunityMembers communityMembers = new CommunityMembers(jsonResponse);
              nextPageToken = communityMembers.getNextPageToken();
              if (!jsonResponse.toString().contentEquals("{\"delete\":\"delete\"}")) {
                // Appends to the existing adapter, so earlier pages stay in place and the list
                // grows page by page.
                for (ActivityPerson activityPerson : communityMembers.getMembersList()) {
                  adapter.add(getOrkutPerson(activityPerson));
                }
                adapter.notifyDataSetChanged();
                final ListView membersListView = (ListView) findViewById(R.id.membersListView);
                View footerView = membersListView.findViewWithTag("footer");
                if(nextPageToken.contentEquals("")) {
                  if(footerView != null)
                    membersListView.removeFooterView(footerView);
                } else if(footerView == null) {
                  membersListView.addFooterView(buildFooter(R.string.load_more_members, moreMembersClick));
                }
              }
              super.onSuccess(jsonResponse, isStale);
            } catch (Exception e) {
              e.printStackTrace();
              onFailure(e, isStale);
            }
          }
        }
      };
      getSpinner().setVisibility(View.VISIBLE);
      OrkutdroidCacheManager.getCommunityMembersCache().get(buildKey(getCommId(), nextPageToken),
          moreMembersCallback);
    }
  };

  /**
   * Maps a community id and page token to a cache key; reads and the eviction in refresh both go
   * through it.
   */
  public abstract String buildKey(String communityId, String nextPageToken);

  @Override
  protected final void refresh() {
    // Drops the adapter and evicts the entry keyed with a null token, then reloads from the
    // first page.
    adapter = null;
    nextPageToken = "";
    OrkutdroidCacheManager.getCommunityMembersCache().evict(
        buildKey(getCommId(), null));
    getMembers();
  }

  @Override
  protected final int getHelpSiteCode() {
    return 7;
  }
  
  /**
   * Built once and reused. On creation it shows the refresh image and hides the progress bar until
   * a load makes it visible.
   */
  protected final ProgressBarMonitor getSpinner() {
    if(progressSpinner != null)
      return progressSpinner;
    
    ProgressBar progressBar = (ProgressBar) getParentViewById(R.id.progressSpinner);
    ImageView imageView = (ImageView) getParentViewById(R.id.refreshImg);
    imageView.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    progressSpinner = new ProgressBarMonitor(progressBar, imageView);;     
    return progressSpinner;
  } 
  
  protected final String getCommId(){
    // Read from the launching intent's communityId extra on first use, then kept.
    if( commId == null)
      commId = getIntent().getStringExtra("communityId");
    return commId;
  }

}
