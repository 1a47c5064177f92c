/*
 * Shows communities as rows of photo and name, reusing recycled row views, and opens a community
 * screen when a row is tapped. The community id travels from getView to the click listener as a
 * keyed tag on the photo view. getCommunitiesSearchList filters the full backing list by name
 * without changing what the adapter shows.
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
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.CommunityHostActivity;
import com.prilero.android.orkutdroid.model.RestCommunities;

import java.util.ArrayList;
import java.util.List;

public final class RestCommunitiesAdapter extends ArrayAdapter<RestCommunities.CommunityBase>
      implements Html.ImageGetter {
   private final Context context;
   private final LayoutInflater inflater;
   private final List<RestCommunities.CommunityBase> communities;

   public RestCommunitiesAdapter(
      Context context, int resourceId, List<RestCommunities.CommunityBase> communities) {
      super(context, 0, resourceId, communities);

      this.context = context;
      this.communities = communities;
      // The inflater is looked up once here and reused for every row.
      inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled views are reused, so every field set below must be reset on each bind.
      final View listItem = (convertView == null)
         ? inflater.inflate(R.layout.communities_row, parent, false)
         : convertView;

      final ImageView communityImageView =
         (ImageView) listItem.findViewById(R.id.communityImageView);
      final TextView communityNameTextView =
         (TextView) listItem.findViewById(R.id.communityNameTextView);

      communityImageView.setTag(communities.get(position).getPhotoUrl());

      communityImageView.setTag(R.string.key_community_id, communities.get(position).getId());

      // The row position is stored on the image view and also passed to BitmapTask, so both record
      // which row this image view was last bound to.
      communityImageView.setTag(R.string.key_image_lock, position);

      // Resetting to the placeholder first keeps a recycled row from showing the previous
      // community's photo while the new one loads.
      communityImageView.setImageResource(R.drawable.nophoto);

      new BitmapTask(context, communities.get(position).getPhotoUrl(), communityImageView, position)
         .execute();

      communityNameTextView.setText(communities.get(position).getName());
      listItem.setOnClickListener(picClick);

      return listItem;
   }

   public ArrayList<RestCommunities.CommunityBase> getCommunitiesSearchList(String filter) {
      ArrayList<RestCommunities.CommunityBase> searchList = new ArrayList<RestCommunities.CommunityBase>();

      for (RestCommunities.CommunityBase communityBase : communities) {
         // This is a case-insensitive substring match using the default locale, e.g. the filter
         // "Rock" keeps "classic rock fans", and an empty filter keeps every community. Both the
         // filter and every name must be non-null.
         if (communityBase.getName().toLowerCase().contains(filter.toLowerCase())) {
            searchList.add(communityBase);
         }
      }

      return searchList;
   }

   private final View.OnClickListener picClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {

         final Intent intent = new Intent(context, CommunityHostActivity.class);
         // v is the whole row, so the id is read from the keyed tag on its image view.
         intent.putExtra(
            "communityId",
            v.findViewById(R.id.communityImageView).getTag(R.string.key_community_id).toString());
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
      }
   };

   @Override
   public Drawable getDrawable(String source) {
      return null;
   }
}
