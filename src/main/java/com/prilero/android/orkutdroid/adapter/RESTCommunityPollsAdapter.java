/*
 * Lists a community's polls, one freshly inflated row each, showing the author's thumbnail, last
 * update date, question, total vote count and a voted or closed marker. Tapping the thumbnail
 * opens the author's profile. Tapping the row body opens CommunityPollVoteActivity for that poll
 * and expects a result back, using the position and community id stored as tags on the row. Polls
 * are read from the list given to the constructor, which addPolls extends.
 */
package com.prilero.android.orkutdroid.adapter;

import android.app.Activity;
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
import com.prilero.android.orkutdroid.CommunityPollVoteActivity;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.model.CommunityPoll;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.text.NumberFormat;
import java.util.List;

public final class RESTCommunityPollsAdapter extends ArrayAdapter<CommunityPoll> implements 
																	  Html.ImageGetter
{

	private final String communityId;
	private final Activity activity;
	/**
	 * The same list the ArrayAdapter was given; getView and pollClick both index it by position.
	 */
	private final List<CommunityPoll> polls;
	public RESTCommunityPollsAdapter(final Activity activity, 
										 final int rowResourceId,
								         final List<CommunityPoll> polls,
								         final String communityId) 
	{
		super(activity, 0, rowResourceId,  polls);
		this.activity = activity;
		this.polls = polls;
		this.communityId = communityId;
		
	}
	
	private final View.OnClickListener profileClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(final View v)
		{
			final Intent intent = new Intent(activity, ProfileHostActivity.class);
			final String id = (String)v.getTag(R.string.key_friend_id);
			intent.putExtra("id", id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	};
	
	/**
	 * Looks up the poll by the position tag at tap time, so it uses whichever poll then sits at
	 * that index. Both ids are sent as strings, with request code 0.
	 */
	private final View.OnClickListener pollClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(final View v) 
		{
			final Intent intent = new Intent(activity, CommunityPollVoteActivity.class);
			final Integer position = (Integer)v.getTag(R.string.key_position);
			final CommunityPoll poll = polls.get(position);
			intent.putExtra("communityId", v.getTag(R.string.key_community_id).toString());
			intent.putExtra("pollId", poll.getId().toString());
			activity.startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * Rows are not selectable as list items; taps are handled only by the thumbnail and content
	 * holder listeners.
	 */
	@Override 
	public final boolean isEnabled (final int position)
	{
		return false;
	}

	/**
	 * Ignores convertView and inflates a new row on every call. The poll must have an author,
	 * since its thumbnail URL and id are read without a null check.
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent)
	{
		final LayoutInflater li = 
			          (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = li.inflate(R.layout.community_poll_row, parent, false);
		
		final ImageView profileThumbImageView = (ImageView)v.findViewById(R.id.profileThumbImageView);
		final TextView pollQuestionTextView = (TextView)v.findViewById(R.id.pollQuestionTextView);
		final TextView dateTimeTextView = (TextView)v.findViewById(R.id.DateTimeTextView);
		final TextView votesTextView = (TextView)v.findViewById(R.id.votesTextView);
		final LinearLayout votedOrClosedHolder = (LinearLayout)v.findViewById(R.id.votedOrClosedHolder);
		final TextView votedOrClosedTextView = (TextView)v.findViewById(R.id.votedOrClosedTextView);
		final ImageView votedOrClosedImageView = (ImageView)v.findViewById(R.id.votedOrClosedImageView);
				
		
		final CommunityPoll poll = polls.get(position);
		
		
		profileThumbImageView.setTag(poll.getAuthor().getPersonThumbnailUrl());
		new BitmapTask(activity, poll.getAuthor().getPersonThumbnailUrl(), profileThumbImageView).execute();
		profileThumbImageView.setTag(R.string.key_friend_id, poll.getAuthor().getPersonId());
		profileThumbImageView.setOnClickListener(profileClick);
		// A null or empty last update leaves the date view as the layout defines it.
		if(poll.getLastUpdate() != null)
		{
			if(!poll.getLastUpdate().contentEquals(""))
			{
				final String lastUpdate = 
					Utilities.formatOrkutDate(poll.getLastUpdate(), activity);
				dateTimeTextView.setText(activity.getString(R.string.last_update, lastUpdate));
			}
		}
		if(poll.getQuestion() != null)
		{
			if(!poll.getQuestion().contentEquals(""))
			{			
				final StringBuilder sb = new StringBuilder();
				sb.append(poll.getQuestion());
				pollQuestionTextView.setText(sb.toString());
			}
		}
		// Picks the zero, one or many wording from the total votes. Only the many case formats the
		// number with the default locale's NumberFormat, so in an English locale 1234 becomes
		// 1,234.
		if(poll.getTotalNumberOfVotes() == 0)
		{
			final StringBuilder voteBuilder = new StringBuilder();
			voteBuilder.append(activity.getString(R.string.no_vote))
					   .append(".");
			votesTextView.setText(voteBuilder.toString());
		}
		else if(poll.getTotalNumberOfVotes() == 1)
		{
			final StringBuilder votesBuilder = new StringBuilder();
			votesBuilder.append(activity.getString(R.string.one_vote))
						.append(".");
			votesTextView.setText(votesBuilder.toString());
		}
		else
		{
			final StringBuilder votedStrBuilder = new StringBuilder();
			votedStrBuilder.append(activity.getString(R.string.n_votes, 
				NumberFormat.getInstance().format(poll.getTotalNumberOfVotes())))
				   		   .append(".");
			votesTextView.setText(votedStrBuilder.toString());
		}
		// Voted and closed shows the holder with the closed text. Voted and open shows the holder
		// as the layout defines it. Not voted and closed swaps in the lock image with the closed
		// text. In every other case the holder is left alone.
		if(poll.hasVoted())
		{
			votedOrClosedHolder.setVisibility(View.VISIBLE);
			if(poll.isClosed())
			{
				votedOrClosedTextView.setText(activity.getString(R.string.topic_closed));
			}
		}
		if(!poll.hasVoted() && poll.isClosed())
		{
			votedOrClosedHolder.setVisibility(View.VISIBLE);
			votedOrClosedImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.lock));
			votedOrClosedTextView.setText(activity.getString(R.string.topic_closed));
		}
		// The row's position and community id are stored on the content holder for pollClick to
		// read back.
		final LinearLayout contentHolder=(LinearLayout)v.findViewById(R.id.content_holder);
		contentHolder.setTag(R.string.key_position, position);
		contentHolder.setTag(R.string.key_community_id, communityId);
		contentHolder.setOnClickListener(pollClick);
		return v;
	}

	/**
	 * Returns no drawable for any source.
	 */
	@Override
	public final Drawable getDrawable(final String source)
	{
		return null;
	}
	
	/**
	 * Appends to the shared list without notifying observers.
	 */
	public final void addPolls(final List<CommunityPoll> morePolls) 
	{
		polls.addAll(morePolls);
	}

}
