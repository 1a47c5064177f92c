/*
 * Renders a person list as rows of thumbnail and display name, and opens ProfileHostActivity when
 * a row is tapped. getView reuses recycled rows and stamps the thumbnail view with the person's
 * id, given name and position. It then starts a position-locked BitmapTask, so a late image cannot
 * land on a row rebound to another person. picClick reads those tags back from the tapped row.
 * getFriendSearchList filters the same backing list by name.
 */
package com.prilero.android.orkutdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.OrkutPerson;
import com.prilero.android.orkutdroid.ProfileHostActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An array adapter that knows how to render views when given OrkutPerson objects
 *
 */
public final class FriendsAdapter extends ArrayAdapter<OrkutPerson> {

  private final List<OrkutPerson> mFriends;
  private final Context mContext;
  private final LayoutInflater inflater;

  public FriendsAdapter(Context context, int textViewResourceId,
      List<OrkutPerson> objects) {
    super(context, textViewResourceId, objects);
    this.mContext = context;
    this.mFriends = objects;
    
    // Since this method is called about a gazillion times when scrolling
    // the list, it makes sense to get the inflater upfront and reuse it.
    inflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }
  
  /* (non-Javadoc)
   * @see android.widget.BaseAdapter#getCount()
   */
  @Override
  public int getCount() {
    return mFriends.size();
  }

  /* (non-Javadoc)
   * @see android.widget.BaseAdapter#isEnabled(int)
   */
  @Override
  public boolean isEnabled(int position) {
    // Every row reports disabled, so the ListView gives no selection or item-click handling. Taps
    // reach picClick through the listener set on each row instead.
    return false;
  }

  /**
   * Case-insensitive substring match on display name, collected into a new list; the adapter's own
   * list is left as is. An empty searchString matches everyone. searchString and every display
   * name must be non-null.
   */
  public ArrayList<OrkutPerson> getFriendSearchList(String searchString) {
    ArrayList<OrkutPerson> mSearchResults = new ArrayList<OrkutPerson>();
    for (OrkutPerson mFriend : mFriends) {
      if (mFriend.getDisplayName().toLowerCase()
          .contains(searchString.toLowerCase()))
        mSearchResults.add(mFriend);
    }
    return mSearchResults;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    // Recycled rows are reused; all tags, the placeholder and the text are set again below, so
    // nothing carries over from the previous person.
    if (rowView == null) {
      rowView = inflater.inflate(R.layout.friends_row, parent, false);
    }

    ImageView friendImageView = (ImageView) rowView
        .findViewById(R.id.friendProfileImageView);
    TextView friendName = (TextView) rowView
        .findViewById(R.id.friendNameTextView);

    friendImageView.setTag(mFriends.get(position).getThumbnailUrl());
    friendImageView.setTag(R.string.key_friend_id, mFriends.get(position)
        .getId());
    friendImageView.setTag(R.string.key_friend_name, mFriends.get(position)
        .getGivenName());
    // This position is the lock handed to BitmapTask below. If the row is recycled, the tag
    // changes and the older task drops its bitmap.
    friendImageView.setTag(R.string.key_image_lock, position);
    // The placeholder goes in first, so a recycled row does not keep showing the previous person's
    // photo while the new one loads or when none arrives.
    friendImageView.setImageResource(R.drawable.nophoto);
    new BitmapTask(mContext, mFriends.get(position).getThumbnailUrl(),
        friendImageView, position).execute();

    final String friendNameString = mFriends.get(position).getDisplayName();
    friendName.setText(friendNameString);
    
    rowView.setOnClickListener(picClick);
    
    return rowView;
  }

  /**
   * v is the row. Both extras come from tags getView put on its thumbnail view. NEW_TASK lets
   * mContext start the activity even when it is not an Activity.
   */
  private final View.OnClickListener picClick = new View.OnClickListener() {
    public void onClick(View v) {
      // On tapping the list item the ProfileHostActivity comes up
      Intent mIntent = new Intent(mContext, ProfileHostActivity.class);
			mIntent.putExtra("id", ((v.findViewById(R.id.friendProfileImageView))).
					getTag(R.string.key_friend_id).toString());
			mIntent.putExtra("friendGivenName", ((v.findViewById(R.id.friendProfileImageView))).
					getTag(R.string.key_friend_name).toString());
      mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      mContext.startActivity(mIntent);
    }
  };
}
