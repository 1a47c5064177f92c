/*
 * Holds a contact's birthday as day and month with no year, plus id, name and thumbnail, and
 * formats that date for the device language.
 */
package com.prilero.android.orkutdroid.model;

import android.content.Context;

import com.google.android.apps.orkut.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class BirthdayPerson implements Serializable {

    String id;
    String displayName;
    int day, month;
    String thumbUrl;

    public BirthdayPerson(String id, String displayName, int day, int month, String thumbUrl) {
        this.id = id;
        this.displayName = displayName;
        this.day = day;
        this.month = month;
        this.thumbUrl = thumbUrl;
    }
    public final String getId() {
        return id;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final int getDay() {
        return day;
    }

    public final int getMonth() {
        return month;
    }

    public final String getThumbUrl() {
        return thumbUrl;
    }

    public final String getBirthdate(Context context) {
        // Date's deprecated constructor takes the year as an offset from 1900 and a zero-based
        // month, so month 0 is January. Out-of-range values roll over: month 1 with day 30 gives
        // March 2, because 1900 is not a leap year.
        Date birthday = new Date(0, month, day);

        SimpleDateFormat df = new SimpleDateFormat();
        // Only the language code is compared, so every Portuguese locale gets the fixed pattern
        // whatever its country.
        String locate = Locale.getDefault().getLanguage();
        if (locate.equals("pt")) {
            // Day in month, quoted "de", full month name
            df.applyPattern("d 'de' MMMM");
        } else {
            df.applyPattern(context.getString(R.string.birthdate_pattern));
        }

        return df.format(birthday);
    }
}
