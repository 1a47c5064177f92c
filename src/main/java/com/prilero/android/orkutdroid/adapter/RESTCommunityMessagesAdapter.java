/*
 * Shows community messages as list rows, each inflated fresh with the author's name and thumbnail,
 * an optional subject or topic title, a formatted date, an HTML-rendered body and an optional link
 * to earlier messages. A HashSet of message ids is kept beside the list the adapter was built
 * with. The constructor, both add methods and clearCommunityMessages update the list and the set
 * together, and filterCommunityMessages uses the set to drop messages already present. Taps on a
 * row call back into the owning CommunityMessagesActivity to open a profile, load earlier messages
 * with a stored Action, or delete a message after a yes/no dialog.
 */
package com.prilero.android.orkutdroid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.prilero.android.orkutdroid.CommunityMessagesActivity;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.model.ActivityPerson;
import com.prilero.android.orkutdroid.model.RestCommunityMessages;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class RESTCommunityMessagesAdapter extends ArrayAdapter<RestCommunityMessages.CommunityMessageBase> 
                                                implements Html.ImageGetter
{
	/**
	 * The same list passed to the constructor and to ArrayAdapter, so the add and clear methods
	 * below change what the list shows; getView indexes it directly by position.
	 */
	private final List<RestCommunityMessages.CommunityMessageBase> 
	               communityMessages;
	private final CommunityMessagesActivity communityMessagesActivity;
	/**
	 * Ids of every message added so far, used to recognize duplicates; only clearCommunityMessages
	 * empties it.
	 */
	private final HashSet<String> messageIds = new HashSet<String>();
	
	/**
	 * Opens the profile whose id getView stored under key_friend_id on the tapped thumbnail.
	 */
	private final View.OnClickListener profileClick = new View.OnClickListener()
	{
		@Override
		public final void onClick(final View v)
		{
			final Intent intent = new Intent(communityMessagesActivity,
							                 ProfileHostActivity.class);
			final String id = (String)v.getTag(R.string.key_friend_id);
			intent.putExtra("id", id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			communityMessagesActivity.startActivity(intent);
		}
	};
	
	/**
	 * The tag holds the Action that getView took from getPreviousAction when it built the row, so
	 * the request uses the state at render time rather than at tap time.
	 */
	private final View.OnClickListener previousClick = new View.OnClickListener()
	{
		@Override
		public final void onClick(final View v)
		{
			communityMessagesActivity.getMessages((CommunityMessagesActivity.Action)v.getTag());
		}
	};
	
	/**
	 * Asks for confirmation first; only the Yes button passes the message id held in the icon's
	 * tag to deleteMessage, and No just closes the dialog.
	 */
	private final View.OnClickListener deleteMessageClick = new View.OnClickListener()
	{
		@Override
		public final void onClick(final View v)
		{
			new AlertDialog.Builder(communityMessagesActivity)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.confirmation)
							.setMessage(R.string.sure_delete_message)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
							{
								@Override
								public final void onClick(final DialogInterface dialog, final int which)
								{
									final String messageId = (String)v.getTag();
									communityMessagesActivity.deleteMessage(messageId);
								}
							})
							.setNegativeButton(R.string.no, null)
							.show();
		
		}
	};
	
	public RESTCommunityMessagesAdapter(final CommunityMessagesActivity context,				
									    final int rowResourceId,		
			                            final List <RestCommunityMessages.CommunityMessageBase> objects)
	{
		super(context, 0, rowResourceId, objects);
		this.communityMessages = objects;
		this.communityMessagesActivity = context;
		setMessageIds(objects);
	}

	
	/**
	 * Adds each id to the set; a repeated id is stored once.
	 */
	private final void setMessageIds(final List<RestCommunityMessages.CommunityMessageBase> communityMessageList)
	{
		for(final RestCommunityMessages.CommunityMessageBase cm : communityMessageList)
		{
			messageIds.add(cm.getId());
		}
	}
	
	public final boolean hasMessageId(final String id)
	{
		return messageIds.contains(id);
	}
	
	/**
	 * Rows are never selectable as list items; only the child views wired up in getView react to
	 * taps.
	 */
	@Override 
	public final boolean isEnabled (final int position)
	{
		return false;
	}
	
	/**
	 * Ignores convertView and inflates a new row on every call, so each row starts from the
	 * layout's defaults.
	 */
	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent)
	{
		final RestCommunityMessages.CommunityMessageBase communityMessage = communityMessages.get(position);
		final LayoutInflater li = (LayoutInflater)communityMessagesActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = li.inflate(R.layout.community_messages_row, parent, false);
		final ActivityPerson person = communityMessage.getAuthor();
		// Without an author, the name, thumbnail and delete icon all keep their layout defaults.
		if (person != null) 
		{
			final TextView authorName = (TextView)v.findViewById(R.id.authorNameTextView);
			authorName.setText(person.getPersonName());
			final ImageView authorThumbnail = (ImageView)v.findViewById(R.id.profileThumbImageView);
			authorThumbnail.setTag(person.getPersonThumbnailUrl());
			// The plain tag carries the thumbnail URL, and the keyed tag carries the author id
			// that profileClick reads back.
			authorThumbnail.setTag(R.string.key_friend_id, communityMessage.getAuthor().getPersonId());
			authorThumbnail.setOnClickListener(profileClick);
			new BitmapTask(communityMessagesActivity, communityMessage.getAuthor().getPersonThumbnailUrl(), 
						   authorThumbnail).execute();
			// The delete icon is shown and wired only for messages whose author Utilities.isSelf
			// accepts; its tag is the message id that deleteMessageClick reads.
			if(Utilities.isSelf(person.getPersonId()))
			{
				final ImageView deleteMessage = (ImageView)v.findViewById(R.id.deleteMessageImageView);
				deleteMessage.setVisibility(View.VISIBLE);
				deleteMessage.setOnClickListener(deleteMessageClick);
				deleteMessage.setTag(communityMessage.getId());
			}
		}
		// A topic message loses the top margin above the thumbnail and shows its subject in the
		// topic view rather than the subject view.
		final boolean isTopicMessage = communityMessagesActivity.isTopicMessage(communityMessage.getId());
		if(isTopicMessage)
			v.findViewById(R.id.profileThumbTopMargin).setVisibility(View.GONE);
		final String subject = communityMessage.getSubject();
		if(!Utilities.isNullOrEmpty(subject))
		{
			final TextView subjectView = (TextView)v.findViewById(isTopicMessage ? R.id.topicTextView :
																				   R.id.subjectTextView);	
			subjectView.setText(subject);
			subjectView.setVisibility(View.VISIBLE);
		}
		final TextView dateView = (TextView)v.findViewById(R.id.dateTextView);
		// A null or empty date hides the date view instead of being formatted.
		if(Utilities.isNullOrEmpty(communityMessage.getAddedDate()))
		{
			dateView.setVisibility(View.GONE);
		}
		else
			dateView.setText(Utilities.formatOrkutDateTime(communityMessage.getAddedDate(), 
					                                       communityMessagesActivity, true));
		final LinearLayout messageContentLayout = (LinearLayout)v.
											findViewById(R.id.messageContent);
		HtmlParser.render(communityMessagesActivity, messageContentLayout, 
				communityMessage.getBody());
		final LinearLayout previousHolder = (LinearLayout)v.
								findViewById(R.id.previousHolder);
		// The second argument is true only for the last row. An empty or null result hides the
		// holder; otherwise the text becomes a tappable link carrying the activity's current
		// previous Action.
		final String previousText =	communityMessagesActivity.getPreviousText(communityMessage.getId(), 
				                                    position == communityMessages.size() - 1);
		if(Utilities.isNullOrEmpty(previousText))
			previousHolder.setVisibility(View.GONE);
		else
		{
			previousHolder.setVisibility(View.VISIBLE);
			final TextView previousButton = (TextView)v.findViewById(R.id.previousTextView);
			previousButton.setText(previousText) ;
			previousButton.setOnClickListener(previousClick);
			previousButton.setTag(communityMessagesActivity.getPreviousAction());
		}
		return v;
	}
	
	/**
	 * Returns a new list of the given messages whose ids are not yet in the set, in their original
	 * order. It does not record them, so adding the result through an add method is what marks
	 * them as seen. With ids a and b already shown, input b, c, d gives c, d.
	 */
	public final List<RestCommunityMessages.CommunityMessageBase> filterCommunityMessages(final List<RestCommunityMessages.CommunityMessageBase> communityMessages)	
	{
		final List<RestCommunityMessages.CommunityMessageBase> filteredList = new ArrayList<RestCommunityMessages.CommunityMessageBase>();
		for(final RestCommunityMessages.CommunityMessageBase communityMessage : communityMessages)
		{
			if(!messageIds.contains(communityMessage.getId()))
			{
				filteredList.add(communityMessage);
			}
		}
		return filteredList;
	}
	
	/**
	 * Empties the list and the id set together, so later filtering treats every message as new.
	 */
	public final void clearCommunityMessages()
	{
		communityMessages.clear();
		messageIds.clear();
	}
	
	/**
	 * Inserts the batch at index 1, after the element already at the top, in the batch's own
	 * order. The list must already hold at least one element, or addAll throws
	 * IndexOutOfBoundsException. Neither add method notifies the adapter's observers.
	 */
	public final void addCommunityMessagesOnBegin(final List<RestCommunityMessages.CommunityMessageBase> communityMessageList)				
	{
		communityMessages.addAll(1, communityMessageList);
		setMessageIds(communityMessageList);
	}
	
	/**
	 * Appends the batch and records its ids.
	 */
	public final void addCommunityMessagesOnEnd(final List<RestCommunityMessages.CommunityMessageBase> communityMessageList)				
	{
		communityMessages.addAll(communityMessageList);
		setMessageIds(communityMessageList);
	}


	/**
	 * Returns no drawable for any source.
	 */
	@Override
	public final Drawable getDrawable(final String source)
	{
		return null;
	}
}
