/*
 * Builds one row per poll option in one of two modes, chosen from the poll. Results mode applies
 * when the user has voted or the poll is closed; voting mode applies otherwise. Results mode shows
 * each option's share as a percentage, a vote count and a colored bar whose length follows its
 * votes out of the poll total. Voting mode shows a checkbox per option when several answers are
 * allowed, or a radio button otherwise. Selections are recorded as 1-based option numbers in
 * optionsToVote, which getOptionsToVote hands to the caller.
 */
package com.prilero.android.orkutdroid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.model.CommunityPoll;
import com.prilero.android.orkutdroid.model.CommunityPollOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class RESTCommunityPollVoteAdapter extends ArrayAdapter<CommunityPollOptions> 
												implements Html.ImageGetter
{
	private final Activity activity;

	private final CommunityPoll poll ;
	private final List<CommunityPollOptions> options;
	/**
	 * 1-based numbers (position + 1) of the options currently selected for voting, shared by the
	 * listeners of every row.
	 */
	final List<Integer> optionsToVote = new ArrayList<Integer>();
	
	/**
	 * Buttons that have been checked. radioOptions lets a newly checked radio button uncheck the
	 * one checked in another row, since each row has its own button.
	 */
	final List<CheckBox> checkedOptions = new ArrayList<CheckBox>();
	final List<RadioButton> radioOptions = new ArrayList<RadioButton>();
	/**
	 * Read from the poll once at construction; entries are 1-based option numbers compared with
	 * position + 1.
	 */
	private final List<Integer> votedOptions;
	/**
	 * Captured as a plain boolean at construction, so it fixes the control type for the adapter's
	 * lifetime.
	 */
	final boolean isMultipleVoteAllowed;

	/**
	 * Bar colors cycle through these eight entries by position, so position 9 gets index 9 % 8 =
	 * 1, the pink entry.
	 */
	private final int colors[] = {
		R.color.orkut_poll_blue, R.color.orkut_poll_pink, R.color.orkut_poll_red,
		R.color.orkut_poll_yellow, R.color.orkut_poll_green, R.color.orkut_poll_cyan, 
		R.color.orkut_poll_purple, R.color.orkut_poll_grey
	};
	public RESTCommunityPollVoteAdapter(final Activity activity, 
										 final int rowResourceId,
								         final CommunityPoll poll, 
								         final List<CommunityPollOptions> options)
	{
		super(activity, rowResourceId, options);
		this.activity = activity;
		this.poll = poll;
		this.options = options;
		this.votedOptions = poll.getVotedOptions();
		this.isMultipleVoteAllowed = poll.isMultipleAnswers();
	}	

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) 
	{
		LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = vi.inflate(R.layout.community_poll_vote_option_row, parent, false);
		
		final LinearLayout optionRowLinearlayout = (LinearLayout)view.findViewById(R.id.optionRowLinearlayout);
		final ImageView votedCheckImageView = (ImageView)view.findViewById(R.id.votedCheckImageView);
		final ImageView optionVotedImageView = (ImageView)view.findViewById(R.id.optionVotedImageView);
		final TextView optionNameTextView = (TextView)view.findViewById(R.id.optionNameTextView);
		final TextView optionVotesTextView = (TextView)view.findViewById(R.id.optionVotesTextView);
		final CheckBox optionCheckBox = (CheckBox)view.findViewById(R.id.optionCheckBox);
		final RadioButton optionRadioButton = (RadioButton)view.findViewById(R.id.optionRadioButton);
		final ImageView optionUnvotedImageView = (ImageView)view.findViewById(R.id.optionUnvotedImageView);
		final ImageView voteBarImageView = (ImageView)view.findViewById(R.id.voteBarImageView);
		final LinearLayout optionTextLinearlayout = (LinearLayout)view.findViewById(R.id.optionTextLinearlayout);
		final View pollVoteRow = view.findViewById(R.id.poll_vote_row);
		optionRowLinearlayout.setVisibility(View.VISIBLE);
		final CommunityPollOptions option = options.get(position);
		votedCheckImageView.setVisibility(View.VISIBLE);
		// A check mark and a bold name mark the options the user voted for, in either mode.
		if(votedOptions.contains(position+1))
		{
			votedCheckImageView.setTag("vote check");
			votedCheckImageView.setImageResource(R.drawable.check);
			optionNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		optionNameTextView.setText(option.getDescription());
		if(poll.hasVoted() || poll.isClosed())
		{
			optionCheckBox.setVisibility(View.GONE);
			optionVotesTextView.setVisibility(View.VISIBLE);
			voteBarImageView.setVisibility(View.VISIBLE);
			optionVotedImageView.setVisibility(View.VISIBLE);
			int max=0;
			for(final CommunityPollOptions communityPollOptions : options)
			{
				if(communityPollOptions != null)
				{
					max = communityPollOptions.getNumberOfVotes() > max ? 
						  communityPollOptions.getNumberOfVotes() :
						  max;
				}
			}
			final int colorId = position % colors.length;
			// The full bar spans 88% of the display width, e.g. 422 pixels on a 480-pixel display.
			// Each vote is worth that width divided by the poll total, so with 8 votes one vote is
			// 52.75 pixels.
			final int voteBarWidth = (int)(0.88 * activity.getWindowManager().getDefaultDisplay().getWidth());
			final float pixelsPerVote =(float) voteBarWidth / poll.getTotalNumberOfVotes();
			voteBarImageView.setBackgroundResource(colors[colorId]);
			// The percent is the option's votes divided by one hundredth of the total, rounded: 3
			// of 8 votes gives 3 / 0.08 = 37.5, shown as 38.
			final int votePercent = (int)Math.round((double)option.getNumberOfVotes() / (poll.getTotalNumberOfVotes() 
					/ (double)100));
			String votes;
			if(option.getNumberOfVotes() == 0)
			{
				votes = activity.getString(R.string.no_vote);
				// The bar is shortened by right padding equal to the full width minus its length;
				// a zero-vote option keeps only a 2-pixel sliver.
				optionTextLinearlayout.setPadding(0, 0, voteBarWidth - 2, 0);
			}
			else if(option.getNumberOfVotes() == 1)
			{
				votes = activity.getString(R.string.one_vote);
				// A single vote truncates pixelsPerVote instead of rounding it.
				final int barWidth = (int)(1 * pixelsPerVote);
				optionTextLinearlayout.setPadding(0, 0, voteBarWidth - barWidth, 0);
			}
			else
			{
				// Continuing the example, 3 votes give round(158.25) = 158 pixels and a right
				// padding of 422 - 158 = 264.
				final int barWidth = Math.round(option.getNumberOfVotes() * pixelsPerVote);
				optionTextLinearlayout.setPadding(0, 0, voteBarWidth - barWidth, 0);
				votes = activity.getString(R.string.n_votes, 
						NumberFormat.getInstance().format(option.getNumberOfVotes()));
			}
			// The label reads "(percent%, count text)", where the count text comes from the string
			// resource chosen above.
			final StringBuilder votesInfoStrBuilder = new StringBuilder();
			votesInfoStrBuilder.append("(")
							   .append(votePercent)
							   .append("%, ")
							   .append(votes)
							   .append(")");
			optionVotesTextView.setText(votesInfoStrBuilder.toString());
			if(option.hasImage())
			{
				final String imageUrl = option.getImageUrl();
				// The image URL goes in the plain tag and the option id in the key_friend_id tag.
				optionVotedImageView.setTag(imageUrl);
				new BitmapTask(activity, imageUrl,
						optionVotedImageView).execute();
				optionVotedImageView.setTag(R.string.key_friend_id, option.getOptionId());
			}
		}
		else
		{
			if(isMultipleVoteAllowed)
			{
				optionCheckBox.setVisibility(View.VISIBLE);
				// Adds this row's number when checked and removes it when unchecked. remove is
				// given an Integer, so it deletes that value rather than the element at that
				// index.
				optionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
				{
					@Override
					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) 
					{
						if(isChecked)
						{
							if(!isMultipleVoteAllowed)
							{
								for(final CheckBox checkBox : checkedOptions)
								{
									checkBox.setChecked(false);
								}
								checkedOptions.clear();
								checkedOptions.add((CheckBox)buttonView);
								optionsToVote.clear();
							}
							if(isMultipleVoteAllowed)
								checkedOptions.add((CheckBox)buttonView);
							optionsToVote.add(position + 1);
						}
						else
							optionsToVote.remove(Integer.valueOf(position + 1));
					}
				});
				// Tapping anywhere on the row clicks the checkbox, toggling it.
				pollVoteRow.setOnClickListener(new View.OnClickListener() 
				{	
					@Override
					public void onClick(final View v) 
					{
						optionCheckBox.performClick();
					}
				});				
			}
			else
			{
				optionRadioButton.setVisibility(View.VISIBLE);
				// Acts as one radio group across rows: checking this button unchecks every radio
				// button checked before, forgets them, and restarts optionsToVote with only this
				// row's number. Unchecking changes nothing here, because the newly checked button
				// has already reset the list.
				optionRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
					{
						if(isChecked)
						{
							if(!isMultipleVoteAllowed)
							{
								for(final RadioButton radioButton : radioOptions)
								{
									radioButton.setChecked(false);
								}
								radioOptions.clear();
								radioOptions.add((RadioButton)buttonView);
								optionsToVote.clear();
							}
							optionsToVote.add(position + 1);
						}
					}					
				});
				// Forwards row taps to the radio button; a checked radio button stays checked when
				// clicked again, so repeated taps add nothing.
				pollVoteRow.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						optionRadioButton.performClick();
					}					
				});
			}
			// Counts are hidden while voting; only the option image, if any, is shown.
			optionVotesTextView.setVisibility(View.GONE);
			if(option.hasImage())
			{
				final String imageUrl = option.getImageUrl();
				optionUnvotedImageView.setTag(imageUrl);
				new BitmapTask(activity, imageUrl, 
						optionUnvotedImageView).execute();
				optionUnvotedImageView.setTag(R.string.key_friend_id, option.getOptionId());
				optionUnvotedImageView.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}
	
	/**
	 * Returns the live list rather than a copy, so it reflects selections made after the call.
	 */
	public final List<Integer> getOptionsToVote()
	{
		return optionsToVote;
	}

	@Override
	public final Drawable getDrawable(final String source)
	{
		return null;
	}	
}
