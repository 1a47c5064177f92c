/*
 * Shows one community's details in a tab: member count, location, category, creation date and an
 * HTML description, plus an unjoin menu item. onCreate and refresh each make two cache lookups
 * keyed by the community ID from the base class: one for the community body that fills the detail
 * rows, and one for the members list. The outcome of the members lookup decides whether the member
 * count turns pink and becomes a link to CommunityMembersActivity. Both callbacks share the base
 * spinner, and each detail row is shown only when its value is non-empty.
 */
package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.model.Community;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.text.NumberFormat;

import net.oauth.OAuthProblemException;

import org.xml.sax.XMLReader;

/**
 * <p>
 * Shows the description and details of a community.
 * </p>
 * 
 */
public class CommunityActivity extends BaseCommunityActivity 
    implements Html.TagHandler, Html.ImageGetter {

  /**
   * Filled lazily by the members callback only; the community callback uses a separate local of
   * the same name.
   */
  private TextView memberCountTextView;
  private ImageView membersArrowPink;
  private RelativeLayout scrollView;

  @Override
  protected final int getHelpSiteCode() {
    return 7;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.community_activity);

    // The arrow stays hidden until the members callback fetches a fresh list.
    getMembersArrowPink().setVisibility(View.GONE);
    if (scrollView == null) {
      scrollView = (RelativeLayout) findViewById(R.id.mainPanel);
    }
    // Add header view
    scrollView.addView(getHeaderView(), 0);
    // Get community
    getCommunity();
    // Get members count
    getEnableMembersClick();
  }

  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Item ID 20 is the one matched in onOptionsItemSelected to trigger unjoin.
    menu.add(0, 20, 0,
        getText(R.string.unjoin)).setIcon(R.drawable.ic_menu_unjoin);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case 20:
      handleUnjoin();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }
  
  @Override
  protected final void refresh() {
    super.refresh();
    // Get community
    getCommunity();
    // Remove community members data
    OrkutdroidCacheManager.getCommunityMembersCache().evict(getCommId());
    // Get members count
    getEnableMembersClick();
  }

  private void getCommunity() {
    Callback<String> communityCallback = new OrkutdroidCallback(this,
        getSpinner()) {
      public void onSuccess(Object result, boolean cacheHit) {
        String responseBody = (String) result;
        try {
          Community c = new Community(responseBody);
          if (!c.toString().contentEquals("{\"delete\":\"delete\"}")) {
            int membersCount = c.getMembersCount();
            String memberCount = "";
            // Picks the label by count: 0 gives the zero-members string, 1 the single-member
            // string, and 1234 gives "1,234 " plus the members string, with grouping from the
            // default locale.
            if (membersCount == 0) {
              memberCount = getString(R.string.zero_members);
            } else if (membersCount == 1) {
              memberCount = getString(R.string.one_member);
            } else {
              memberCount = NumberFormat.getInstance()
              .format(membersCount) + " "
              + getString(R.string.members);
            }
            LinearLayout holder = (LinearLayout) 
              findViewById(R.id.memberCountHolder);
            // The branches above always set a string, so the holder is hidden only if that string
            // resource is empty.
            if (memberCount != null && !memberCount.contentEquals("")) {
              holder.setVisibility(View.VISIBLE);
              TextView memberCountTextView = (TextView)
                findViewById(R.id.memberCountTextView);
              memberCountTextView.setText(memberCount);
            } else {
              holder.setVisibility(View.GONE);
            }
            
            String location = c.getLocation();
            // Location, category, date and description all follow the same rule: the holder is
            // shown with the value when it is non-null and non-empty, otherwise it is hidden.
            holder = (LinearLayout) findViewById(R.id.locationHolder);
            if (location != null && !location.contentEquals("")) {
              holder.setVisibility(View.VISIBLE);
              TextView locationTextView = (TextView)
                findViewById(R.id.locationTextView);
              locationTextView.setText(location);
            } else {
              holder.setVisibility(View.GONE);
            }
            
            String category = c.getCategory();
            holder = (LinearLayout) findViewById(R.id.categoryHolder);
            if (category != null && !category.contentEquals("")) {
              holder.setVisibility(View.VISIBLE);
              TextView categoryTextView = (TextView)
                findViewById(R.id.categoryTextView);
              categoryTextView.setText(category);
            } else {
              holder.setVisibility(View.GONE);
            }
            
            // The date is formatted before the check, so a value that formats to null or empty
            // hides the row.
            String creationDate = Utilities.formatOrkutDateTime(
                c.getCreationDate(), CommunityActivity.this);
            holder = (LinearLayout) findViewById(R.id.creationDateHolder);
            if (creationDate != null && !creationDate.contentEquals("")) {
              holder.setVisibility(View.VISIBLE);
              TextView creationDateTextView = (TextView)
                findViewById(R.id.creationDateTextView);
              creationDateTextView.setText(creationDate);
            } else {
              holder.setVisibility(View.GONE);
            }
            
            String description = c.getDescription();
            description = Utilities.cleanAboutMe(description);
            // Trimming before the check hides a description made only of whitespace.
            description = description.trim();
            holder = (LinearLayout) findViewById(R.id.descriptionHolder);
            if (description != null && !description.contentEquals("")) {
              holder.setVisibility(View.VISIBLE);
              LinearLayout descriptionContent = (LinearLayout)
                findViewById(R.id.descriptionContent);
              // The cleaned HTML is rendered into the content container rather than set as plain
              // text.
              HtmlParser.render(CommunityActivity.this, descriptionContent, description);
            } else {
              holder.setVisibility(View.GONE);
            }
          }
          // Runs even when the body is the delete marker, in which case no rows are touched.
          super.onSuccess(responseBody, cacheHit);
        } catch (Exception ex) {
          ex.printStackTrace();
          onFailure(ex, cacheHit);
        }
      }
    };

    // Show spinner
    getSpinner().setVisibility(View.VISIBLE);

    // Load community through the cache
    OrkutdroidCacheManager.getCommunityCache().get(
        getCommId(), communityCallback);
  }
  
  /**
   * Get members on this community. If they can not be loaded, then community
   * members count is not clickable.
   */
  private void getEnableMembersClick() {
    Callback<String> membersCallback = new OrkutdroidCallback(
        this, getSpinner()) {
      public void onSuccess(Object result, boolean cacheHit) {
        String responseBody = (String) result;
        // Only a result fetched from the network, not a cache hit, makes the count pink and
        // clickable; refresh evicts the entry first so it re-qualifies.
        if (!cacheHit) {
          // Set pink arrow
          getMembersArrowPink().setVisibility(View.VISIBLE);
          // Set pink color
          if (memberCountTextView == null) {
            memberCountTextView = (TextView)
              findViewById(R.id.memberCountTextView);
          }
          memberCountTextView.setTextColor(
              getResources().getColor(R.color.orkut_pink));
          // Set click listener
          findViewById(R.id.memberCountHolder).setOnClickListener(onMembersClick);
        }
        super.onSuccess(responseBody, cacheHit);
      }

      public void onFailure(Throwable error, boolean cacheHit) {
        getMembersArrowPink().setVisibility(View.GONE);
        // If user can not see members, then do nothing
        if (error instanceof OAuthProblemException) {
          // A 403 means the members list may not be viewed: the spinner is hidden with no error
          // shown, and the count stays plain text.
          if (((OAuthProblemException) error).getHttpStatusCode() == 403) {
            getSpinner().setVisibility(View.GONE);
          } else {
            super.onFailure(error, cacheHit);
          }
        } else {
          super.onFailure(error, cacheHit);
        }
      }
    };

    // Show spinner
    getSpinner().setVisibility(View.VISIBLE);

    // Get community members
    OrkutdroidCacheManager.getCommunityMembersCache().get(
        getCommId(), membersCallback);
  }

  /**
   * Passes the community ID under "communityId", the key CommunityMembersActivity reads.
   */
  View.OnClickListener onMembersClick = new View.OnClickListener() {
    public void onClick(View v) {
      Intent commMembersIntent = new Intent(CommunityActivity.this,
          CommunityMembersActivity.class);
      commMembersIntent.putExtra("communityId", getCommId());
      startActivity(commMembersIntent);
    }

  };

  /**
   * Ignores every unknown tag, so their content is kept without special handling.
   */
  public void handleTag(boolean opening, String tag, Editable output,
      XMLReader xmlReader) {

  }

  public Drawable getDrawable(String source) {
    // Supplies no drawable for any image source.
    return null;
  }

  /**
   * Get members pink arrow
   * 
   * @return the pink arrow next to the member count
   */
  private ImageView getMembersArrowPink() {
    if (membersArrowPink == null) {
      membersArrowPink = (ImageView) findViewById(R.id.membersArrowPink);
    }
    return membersArrowPink;
  }
}
