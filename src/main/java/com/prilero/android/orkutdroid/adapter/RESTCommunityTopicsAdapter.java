/*
 * Builds one row per community topic for a list shown in a CommunityTopicsActivity, with the
 * author thumbnail, title, last-update time, reply count and a closed marker. The adapter reads
 * rows from the same list it hands to ArrayAdapter, and addTopics appends to that list. Each row
 * stores its position and the community id as view tags. The shared click listeners read those
 * tags back to open the author's profile or to ask the activity to open the topic.
 */
package com.prilero.android.orkutdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.CommunityTopicsActivity;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.model.CommunityTopic;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.text.NumberFormat;
import java.util.List;

public final class RESTCommunityTopicsAdapter extends ArrayAdapter<CommunityTopic> implements Html.ImageGetter {

   private final List<CommunityTopic> topics;
   private final CommunityTopicsActivity activity;
   private final String communityId;

   public RESTCommunityTopicsAdapter(CommunityTopicsActivity activity, int resourceId, List<CommunityTopic> objects, String communityId) {
      // Passes 0 as the layout resource; the overridden getView inflates its own layout, so the
      // base adapter never uses it.
      super(activity, 0, resourceId, objects);
      this.activity = activity;
      topics = objects;
      this.communityId = communityId;
   }

   @Override
   public View getView(int position, View topicHolder, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // A fresh row is inflated on every call and the passed-in view is ignored, so nothing from
      // an earlier topic can carry over into this row.
      topicHolder = inflater.inflate(R.layout.community_topic_row, parent, false);

      ImageView authorThumbnail = (ImageView) topicHolder.findViewById(R.id.profileThumbimageView);
      TextView topicTitle = (TextView) topicHolder.findViewById(R.id.topicTitleTextView);
      TextView topicLastUpdate = (TextView) topicHolder.findViewById(R.id.DateTimeTextView);
      TextView topicComments = (TextView) topicHolder.findViewById(R.id.commentTopicTextView);
      topicHolder.findViewById(R.id.commentTopicHolder);

      CommunityTopic topic = topics.get(position);

      // The plain tag holds the thumbnail URL and the keyed tag holds the author id; profileClick
      // reads only the keyed tag.
      authorThumbnail.setTag(topic.getAuthor().getPersonThumbnailUrl());
      new BitmapTask(activity, topic.getAuthor().getPersonThumbnailUrl(), authorThumbnail).execute();
      authorThumbnail.setTag(R.string.key_friend_id, topic.getAuthor().getPersonId());
      authorThumbnail.setOnClickListener(profileClick);

      topicTitle.setText(topic.getTitle());

      String lastUpdate = Utilities.formatOrkutDate(topic.getLastUpdate(), activity);
      topicLastUpdate.setText(activity.getString(R.string.last_update, lastUpdate));
      // Counts above one use the plural string with a locale-formatted number, e.g. 1200 replies
      // becomes "1,200" in an English locale; exactly one and anything below one use fixed
      // strings.
      if (topic.getNumberOfReplies() > 1) {
         topicComments.setText(activity.getString(R.string.n_replies, NumberFormat.getInstance().format(topic.getNumberOfReplies())));
      } else if (topic.getNumberOfReplies() == 1) {
         topicComments.setText(R.string.one_reply);
      } else {
         topicComments.setText(R.string.no_reply);
      }
      // The closed marker is only ever made visible here; for open topics the freshly inflated
      // layout keeps its default visibility.
      if (topic.isClosed()) {
         LinearLayout closedHolder = (LinearLayout) topicHolder.findViewById(R.id.closedHolder);
         closedHolder.setVisibility(View.VISIBLE);
      }

      LinearLayout contentHolder = (LinearLayout) topicHolder.findViewById(R.id.content_holder);
      // topicClick looks the topic up by this position at click time, so the list must not be
      // reordered or shrunk between binding and the tap.
      contentHolder.setTag(R.string.key_position, position);
      contentHolder.setTag(R.string.key_community_id, communityId);
      contentHolder.setOnClickListener(topicClick);

      return topicHolder;
   }

   @Override
   public boolean isEnabled(int position) {
      // Returning false keeps the list from treating rows as clickable items; taps reach only the
      // thumbnail and content listeners.
      return false;
   }

   /**
    * Appends to the list shared with the base adapter and leaves refreshing the list to the
    * caller.
    */
   public void addTopics(List<CommunityTopic> topics) {
      this.topics.addAll(topics);
   }

   private final View.OnClickListener profileClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         final Intent friendProfileActivity = new Intent(activity, ProfileHostActivity.class);
         final String id = (String) v.getTag(R.string.key_friend_id);
         friendProfileActivity.putExtra("id", id);
         friendProfileActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         activity.startActivity(friendProfileActivity);
      }
   };

   private final View.OnClickListener topicClick = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         Integer position = (Integer) v.getTag(R.string.key_position);
         activity.openTopic(topics.get(position));
      }
   };

   /**
    * Supplies no drawable for any image source.
    */
   @Override
   public Drawable getDrawable(String source) {
      return null;
   }
}
