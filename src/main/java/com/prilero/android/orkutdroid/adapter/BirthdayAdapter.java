/*
 * Shows birthday entries as rows from the birthday_row layout, each with an asynchronously loaded
 * thumbnail, the display name, a date line and a send-scrap text. getView fills a freshly inflated
 * row on each call and attaches two shared click listeners. profileClick opens ProfileHostActivity
 * for the id stored on the row's image. scrapClick passes the id stored on the scrap text to the
 * hosting BirthdaysActivity. Rows whose month and day match today's calendar get a today message
 * and a highlighted background.
 */
package com.prilero.android.orkutdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.BirthdaysActivity;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.model.BirthdayPerson;

import java.util.Calendar;
import java.util.List;

public final class BirthdayAdapter extends BaseAdapter {
  
  /**
   * The caller's list is kept by reference, not copied, so changes to it show after
   * notifyDataSetChanged.
   */
  private final List<BirthdayPerson> birthdays;
  private final Context mContext;

  public BirthdayAdapter(Context context, List<BirthdayPerson> mBirthdays) {
    mContext = context;
    birthdays = mBirthdays;
  }

    @Override
    public int getCount() {
      return birthdays.size();
    }

    @Override
    public Object getItem(int position) {
      return birthdays.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call and convertView is ignored, so each row gets its own
      // views and listener wiring.
      LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
      View rowView = inflater.inflate(R.layout.birthday_row, parent, false); 

      ImageView profileImageView = (ImageView) rowView.findViewById(R.id.birthdayProfileImage);
      TextView profileNameTextView = (TextView) rowView.findViewById(R.id.birthdayProfileNameTextView);
      TextView profileDateTextView = (TextView) rowView.findViewById(R.id.birthdayProfileDateTextView);
      TextView sendScrapTextView = (TextView) rowView.findViewById(R.id.sendScrapTextView);
      RelativeLayout rowLayout = (RelativeLayout) rowView
                                     .findViewById(R.id.birthdayRowLayout);

      BirthdayPerson birthdayPerson = birthdays.get(position);

      profileImageView.setTag(birthdayPerson.getThumbUrl());
      // No lock value is passed, so BitmapTask sets the bitmap whenever it arrives, whatever the
      // view now shows.
      new BitmapTask(mContext, birthdayPerson.getThumbUrl(), profileImageView).execute();

      // The id is stored on the image view under key_friend_id because profileClick looks for it
      // there, both when the image is tapped and when the whole row is tapped.
      profileImageView.setTag(R.string.key_friend_id, birthdayPerson.getId());
      profileImageView.setOnClickListener(profileClick);
      rowView.setOnClickListener(profileClick);

      profileNameTextView.setText(birthdayPerson.getDisplayName());

      sendScrapTextView.setTag(birthdayPerson.getId());
      sendScrapTextView.setOnClickListener(scrapClick);
      
      // Only month and day are compared, so the birth year plays no part; getMonth is compared
      // directly against Calendar.MONTH.
      Calendar now = Calendar.getInstance();
      if (birthdayPerson.getMonth() == now.get(Calendar.MONTH) && birthdayPerson.getDay() == now.get(Calendar.DAY_OF_MONTH)) {
        profileDateTextView.setText(mContext.getString(R.string.has_birthday_today));
        rowLayout.setBackgroundResource(R.color.orkut_light_yellow);
      } else {
        // Every other day falls back to the has_a_birthday_on format string, filled with the
        // person's formatted birthdate.
        profileDateTextView.setText(String.format(mContext.getString(R.string.has_a_birthday_on), birthdays.get(position).getBirthdate(mContext)));
      }

      return rowView;
    }
  
    /**
     * v is either the image or the row; findViewById called on the image returns the image itself,
     * so both cases reach the same tag. FLAG_ACTIVITY_NEW_TASK lets mContext start the activity
     * even when it is not an Activity.
     */
    View.OnClickListener profileClick = new View.OnClickListener() {
      public void onClick(View v) {
        Intent mIntent = new Intent(mContext, ProfileHostActivity.class);
        mIntent.putExtra("id", ((v.findViewById(R.id.birthdayProfileImage)))
            .getTag(R.string.key_friend_id).toString());
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(mIntent);
      }
    };

    /**
     * mContext must be a BirthdaysActivity, or the cast throws ClassCastException; the tag read
     * here is the id getView set on this view.
     */
    View.OnClickListener scrapClick = new View.OnClickListener() {
      public void onClick(View v) {
        String birthdayPersonId = v.getTag().toString();
        ((BirthdaysActivity)mContext).createScrap(birthdayPersonId);
      }
    };
    
  }
