/*
 * Builds rows for the replies to a single scrap shown in ScrapCommentsActivity, with the author
 * thumbnail, name, rendered body and publish time, plus a delete control on the current user's own
 * replies. The author id and reply id are stored as view tags in getView. The profile and delete
 * listeners read them back and hand them to the profile screen or to the activity's confirmation
 * dialog. Rows are disabled as list items, so only those controls respond.
 */
package com.prilero.android.orkutdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.ScrapCommentsActivity;
import com.prilero.android.orkutdroid.model.ScrapReply;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

import org.xml.sax.XMLReader;

public final class ScrapRepliesAdapter extends ArrayAdapter<ScrapReply> implements Html.ImageGetter,
        Html.TagHandler {

    private final List<ScrapReply> mReplies;
    private final ScrapCommentsActivity mScrapCommentsActivity;

    public ScrapRepliesAdapter(ScrapCommentsActivity context, int textViewResourceId,
                               List<ScrapReply> objects) {
        // The resource id goes to the base adapter but is never used, since getView inflates its
        // own layout.
        super(context, textViewResourceId, objects);
        mScrapCommentsActivity = context;
        mReplies = objects;
    }

    View.OnClickListener profileClick = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(mScrapCommentsActivity, ProfileHostActivity.class);
            // toString requires that the author id tag set in getView is non-null.
            String id = v.getTag(R.string.key_friend_id).toString();
            intent.putExtra("id", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mScrapCommentsActivity.startActivity(intent);
        }
    };

    View.OnClickListener deleteClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The tag is the reply id, which is set only on the current user's replies, so only
            // those rows can reach the delete dialog.
            String tag = v.getTag().toString();
            mScrapCommentsActivity.createConfirmDeleteDialog(tag);
        }
    };

    public View getView(int position, View updateView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mScrapCommentsActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating a fresh row every time means a delete button hidden for one reply cannot stay
        // hidden on another.
        updateView = inflater.inflate(R.layout.scrap_reply_row, parent, false);

        ImageView profileImageView = (ImageView) updateView
                .findViewById(R.id.replyProfileImageView);
        TextView replyName = (TextView) updateView
                .findViewById(R.id.replyNameTextView);
        LinearLayout bodyHolder = (LinearLayout) updateView
                .findViewById(R.id.replyContentHolder);
        TextView publishDate = (TextView) updateView
                .findViewById(R.id.replyPublishedTextView);

        ImageView deleteReplyImageView = (ImageView) updateView.findViewById(R.id.replyDeleteImageView);

        ScrapReply scrapReply = mReplies.get(position);

        String profileImageUrl = scrapReply.getReplyActorThumbUrl();
        String authorId = scrapReply.getReplyActorId();
        String replyId = scrapReply.getReplyId();

        profileImageView.setTag(R.string.key_friend_id, authorId);
        profileImageView.setTag(profileImageUrl);
        profileImageView.setOnClickListener(profileClick);

        new BitmapTask(mScrapCommentsActivity, profileImageUrl, profileImageView).execute();

        // Only replies written by the current user get their id and the delete listener; every
        // other reply loses the button.
        if (Utilities.isSelf(scrapReply.getReplyActorId())) {
            deleteReplyImageView.setTag(replyId);
            deleteReplyImageView.setOnClickListener(deleteClick);
        } else {
            deleteReplyImageView.setVisibility(View.GONE);
        }

        replyName.setText(scrapReply.getReplyActorName());

        String text = scrapReply.getReplyBody();
        // The body is rendered by HtmlParser into the holder rather than set as plain text.
        HtmlParser.render(mScrapCommentsActivity, bodyHolder, text);

        String date = Utilities.formatOrkutDateTime(scrapReply.getReplyPublished(), mScrapCommentsActivity);
        publishDate.setText(date);

        return updateView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Supplies no drawable for any image source.
     */
    @Override
    public Drawable getDrawable(String source) {
        return null;
    }

    /**
     * Does nothing for any tag Html hands it, so unknown tags get no special handling.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

    }
}
