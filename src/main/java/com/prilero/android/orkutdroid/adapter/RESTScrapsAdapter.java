/*
 * Binds scrapbook entries to list rows, with the author thumbnail and name, publish time, privacy
 * label, recipient count, a comment or reply control, a delete button and the rendered body. Row
 * actions are delegated to an IScrapsActivity supplied through setScrapsActivity, and that call
 * must come before any row is tapped because the listeners use the activity directly. Each control
 * carries the scrap or its ids as view tags. The four shared listeners read those tags back to
 * choose a dialog, a comment screen, a profile or a new scrap.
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
import com.prilero.android.orkutdroid.IScrapsActivity;
import com.prilero.android.orkutdroid.OrkutBaseActivity;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.ScrapCommentsActivity;
import com.prilero.android.orkutdroid.model.RestScraps;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

public final class RESTScrapsAdapter extends ArrayAdapter<RestScraps.ScrapBase> implements Html.ImageGetter {

    /**
     * Public switch for the page being shown: while true the delete button appears on every row,
     * and when false only on scraps the current user wrote.
     */
    public boolean areMyScraps = true;
    private final List<RestScraps.ScrapBase> mScraps;
    private IScrapsActivity mScrapActivity;
    private final OrkutBaseActivity mContext;
    /**
     * Owner id of the scrapbook being shown, compared against the current user to choose between
     * the delete and hide/leave dialogs.
     */
    private final String userId;

    public RESTScrapsAdapter(OrkutBaseActivity context,
                             int textViewResourceId,
                             List<RestScraps.ScrapBase> scraps, String userId) {
        // The 0 layout resource is never used because getView inflates its own layout.
        super(context, 0, textViewResourceId, scraps);
        mContext = context;
        mScraps = scraps;
        this.userId = userId;
    }

    /**
     * Appends to the same list the base adapter reads and leaves refreshing the list to the
     * caller.
     */
    public void addScraps(List<RestScraps.ScrapBase> moreScraps) {
        mScraps.addAll(moreScraps);
    }

    private final View.OnClickListener profileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(
                    mContext, ProfileHostActivity.class);
            final String id = (String) v.getTag(R.string.key_friend_id);
            intent.putExtra("id", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    };

    private final View.OnClickListener deleteScrapClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The delete button's plain tag holds the whole scrap, set in getView.
            final RestScraps.ScrapBase scrap = (RestScraps.ScrapBase) v.getTag();

            final boolean isSelf = Utilities.isSelf(scrap.getScrapAuthorId());
            final boolean hasComments = scrap.getCommentCount() > 0;
            // Example: the user's own scrap with two comments on their own scrapbook gives true
            // and opens the hide/leave dialog, while the same scrap with no comments gives false
            // and opens the delete dialog. Scraps by other authors always get the hide/leave
            // dialog.
            boolean shouldShowHideLeaveOption = isSelf && hasComments && Utilities.isSelf(userId);

            if (!isSelf || shouldShowHideLeaveOption) {
                mScrapActivity.createHideLeaveDialog(scrap.getScrapId());
            } else {
                // This branch is reached only when the author is the current user, so isSelf is
                // true here.
                mScrapActivity.createDeleteDialog(scrap.getScrapId(), isSelf);
            }
        }
    };

    private final View.OnClickListener commentClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            RestScraps.ScrapBase scrap = (RestScraps.ScrapBase) v.getTag();
            // With no comments there is nothing to list, so the tap starts a new comment directly;
            // otherwise the comments screen gets the scrap as a JSON string extra.
            if (scrap.getCommentCount() == 0) {
                mScrapActivity.initPostComment(scrap.getScrapId());
            } else {
                Intent intent = new Intent(mContext, ScrapCommentsActivity.class);
                intent.putExtra("scrap", scrap.getScrapJson().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    };

    private final View.OnClickListener scrapClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getTag().toString();
            // The author id stored under key_friend_id in getView is what gets passed to
            // createScrap.
            mScrapActivity.createScrap(v.getTag(R.string.key_friend_id).toString());
        }
    };

    @Override
    public View getView(int position, View updateView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The incoming view is ignored and a new row is inflated each time, so every visibility
        // set below starts from the layout defaults.
        updateView = inflater.inflate(R.layout.scraps_row, parent, false);

        ImageView profileImage = (ImageView) updateView
                .findViewById(R.id.profileThumbimageView);
        TextView profileName = (TextView) updateView
                .findViewById(R.id.friendNameTextView);
        TextView scrapTime = (TextView) updateView
                .findViewById(R.id.scrapDateTimeTextView);
        TextView scrapToFriendsTextView = (TextView) updateView
                .findViewById(R.id.scrapToPeopleTextView);
        LinearLayout scrapToFriendsHolder = (LinearLayout) updateView
                .findViewById(R.id.scrapToPeopleHolder);
        ImageView scrapImage = (ImageView) updateView
                .findViewById(R.id.scrapBodyImageView);
        ImageView scrapVideoView = (ImageView) updateView
                .findViewById(R.id.scrapBodyVideoView);
        TextView scrapCommentsCountTextView = (TextView) updateView
                .findViewById(R.id.commentScrapTextView);
        LinearLayout scrapContentHolder = (LinearLayout) updateView
                .findViewById(R.id.scrapContentHolder);
        LinearLayout replyScrapHolder = (LinearLayout) updateView
                .findViewById(R.id.replyScrapHolder);
        LinearLayout commentScrapHolder = (LinearLayout) updateView
                .findViewById(R.id.commentScrapHolder);
        TextView privacyTextView = (TextView) updateView.findViewById(R.id.access_text);
        ImageView deleteScrapImageView = (ImageView) updateView.findViewById(R.id.deleteScrapImageView);

        RestScraps.ScrapBase scrap = mScraps.get(position);

        // A friends-only scrap is labelled as such even if it is also public; a scrap that is
        // neither gets the private label.
        if (scrap.isToFriends()) {
            privacyTextView.setText(R.string.friends_title);
        } else if (scrap.isPublicScrap()) {
            privacyTextView.setText(R.string.public_privacy);
        } else {
            privacyTextView.setText(R.string.private_privacy);
        }
        // The plain tag holds the thumbnail URL and the keyed tag holds the author id, which
        // profileClick opens.
        profileImage.setTag(scrap.getScrapAuthorThumbnail());
        new BitmapTask(mContext, scrap.getScrapAuthorThumbnail(), profileImage).execute();
        profileImage.setTag(R.string.key_friend_id, scrap.getScrapAuthorId());
        profileImage.setOnClickListener(profileClick);

        deleteScrapImageView.setOnClickListener(deleteScrapClick);

        profileName.setText(mScraps.get(position).getScrapAuthorName());

        String date = Utilities.formatOrkutDateTime(scrap.getScrapPublished(), mContext);
        scrapTime.setText(date + ".");

        // The button stays visible for the user's own scraps, and for all scraps while areMyScraps
        // is true; it is hidden only for another author's scrap when areMyScraps is false.
        if (scrap.getScrapAuthorId() != null && Utilities.isSelf(scrap.getScrapAuthorId())) {
            deleteScrapImageView.setVisibility(View.VISIBLE);
        } else {
            if (areMyScraps) {
                deleteScrapImageView.setVisibility(View.VISIBLE);
            } else {
                deleteScrapImageView.setVisibility(View.GONE);
            }
        }

        deleteScrapImageView.setTag(scrap);

        // The recipient line appears only for scraps with two or more participants, e.g. a count
        // of 3 shows the n_friends text filled with 3.
        if (scrap.getParticipantCount() > 1) {
            scrapToFriendsHolder.setVisibility(View.VISIBLE);
            scrapToFriendsTextView.setText(mContext.getString(R.string.n_friends, scrap.getParticipantCount()));
        } else {
            scrapToFriendsHolder.setVisibility(View.GONE);
        }

        // Commentable scraps show the comment control tagged with the whole scrap; others show the
        // reply control tagged with the scrap id and the author id that scrapClick reads.
        if (scrap.isCommentable()) {
            commentScrapHolder.setVisibility(View.VISIBLE);
            replyScrapHolder.setVisibility(View.GONE);
            int commentCount = scrap.getCommentCount();
            // Zero comments show the list_comment prompt instead of a count.
            if (commentCount == 1) {
                scrapCommentsCountTextView.setText(R.string.one_comment);
            } else if (commentCount > 1) {
                scrapCommentsCountTextView.setText(mContext.getString(R.string.n_comments, scrap.getCommentCount()));
            } else {
                scrapCommentsCountTextView.setText(R.string.list_comment);
            }
            commentScrapHolder.setTag(scrap);
            commentScrapHolder.setOnClickListener(commentClick);
        } else {
            commentScrapHolder.setVisibility(View.GONE);
            replyScrapHolder.setVisibility(View.VISIBLE);
            replyScrapHolder.setTag(scrap.getScrapId());
            replyScrapHolder.setTag(R.string.key_friend_id, scrap.getScrapAuthorId());
            replyScrapHolder.setOnClickListener(scrapClick);
        }

        // Both media views are hidden, and the body is drawn only through HtmlParser into the
        // content holder.
        scrapImage.setVisibility(View.GONE);
        scrapVideoView.setVisibility(View.GONE);

        HtmlParser.render(mContext, scrapContentHolder, scrap.components);

        return updateView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not clickable as list items; only the tagged child views handle taps.
        return false;
    }

    @Override
    public Drawable getDrawable(String source) {
        return null;
    }

    public void setScrapsActivity(IScrapsActivity activity) {
        mScrapActivity = activity;
    }
}
