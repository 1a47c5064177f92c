/*
 * Lists pending friend requests with photo, name, request message, and accept and reject buttons,
 * and carries out the choice. Each button carries a ClickHolder with the request id and row
 * position. After a confirmation dialog, the listener adds a FriendTxFactory transaction to a new
 * batch, removes the row from the list at once, and runs the batch through OrkroidTask under a
 * tag. The adapter is also the task listener. onOrkroidTaskFinished matches the tag, checks the
 * outcome, shows a toast, evicts caches on success and then broadcasts a "refresh" intent. Tapping
 * the row opens the person's profile.
 */
package com.prilero.android.orkutdroid.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.FriendRequestTx;
import com.google.orkut.client.api.FriendTxFactory;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.ProfileHostActivity;
import com.prilero.android.orkutdroid.model.PendingFriendPerson;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

public final class PendingFriendRequestAdapter extends BaseAdapter implements OrkroidTask.Listener {
  
  /**
   * Kept by reference; the dialog handlers remove entries from it by index.
   */
  private final List<PendingFriendPerson> mPendingFriends;
  private final Activity activity;

  public PendingFriendRequestAdapter(Activity activity, List<PendingFriendPerson> pendingFriends) {
    this.activity = activity;
    mPendingFriends = pendingFriends;
  }

    @Override
    public int getCount() {
      return mPendingFriends.size();
    }

    @Override
    public Object getItem(int position) {
      return mPendingFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A row is inflated fresh on each call, and the holder, tags and listeners are built anew
      // for it.
      LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE );
      View rowView = inflater.inflate(R.layout.pending_friend_row, parent, false); 

      ImageView pendingFriendProfileImageView = (ImageView) rowView.findViewById(R.id.pendingFriendProfileImageView);
      TextView pendingFriendNameTextView = (TextView) rowView.findViewById(R.id.pendingFriendNameTextView);
      TextView pendingFriendRequestMessageTextView = (TextView) rowView.findViewById(R.id.requestMessageBodyTextView);
      Button acceptButton = (Button) rowView.findViewById(R.id.acceptButton);
      Button rejectButton = (Button) rowView.findViewById(R.id.rejectButton);

      PendingFriendPerson friendPerson = mPendingFriends.get(position);
      
      // the ID is needed for accepting/rejecting the friend request
      final String pendingId = friendPerson.getId(); 
      // The position is captured at bind time and later indexes mPendingFriends on confirmation.
      // notifyDataSetChanged after each removal rebinds the rows, which refreshes these positions.
      ClickHolder holder = new ClickHolder(pendingId, position);
      
      pendingFriendProfileImageView.setTag(friendPerson.getThumbUrl());
      // No lock is given, so the image is set whenever it arrives.
      new BitmapTask(activity, friendPerson.getThumbUrl(), pendingFriendProfileImageView).execute();

      pendingFriendNameTextView.setText(friendPerson.getDisplayName());

      pendingFriendRequestMessageTextView.setText(friendPerson.getRequestMessage());

      // profileClick finds the id here, on the image view, even when the whole row is tapped.
      pendingFriendProfileImageView.setTag(R.string.key_friend_id, pendingId);
      acceptButton.setTag(holder);
      rejectButton.setTag(holder);
      
      acceptButton.setOnClickListener(acceptClick);
      rejectButton.setOnClickListener(rejectClick);
      rowView.setOnClickListener(profileClick);
      
      return rowView;
    }
    
    /**
     * Holds what a confirmed dialog needs: the id to send to the server and the index to remove
     * locally.
     */
    private static final class ClickHolder {
    	String pendingId;			// pending id of the friend request
    	int position;				// position of the item in the adapter array
    	
    	public ClickHolder(String id, int position) {
    		this.pendingId = id;
    		this.position = position;
    	}
    }
    
    /**
     * The values are read from the button tag now and captured as finals for the positive handler;
     * choosing no just closes the dialog.
     */
    View.OnClickListener acceptClick = new View.OnClickListener() {
    	public void onClick(View v) {
    		final ClickHolder holder = (ClickHolder) v.getTag();
    		final int position = holder.position;
    		final String personId = holder.pendingId;
    		
      	AlertDialog.Builder builder = new AlertDialog.Builder(activity).
        setIcon(android.R.drawable.ic_dialog_alert).
        setTitle(activity.getString(R.string.confirmation)).
        setMessage(activity.getString(R.string.friendship_accept_confirmation)).
        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            try {
          	BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newBatch();
          	OrkutAdapterFactory.getOrkutAdapter().getFriendTF();
          	btx.add(FriendTxFactory.acceptFriendRequest(personId));
            // The row leaves the list before the server answers; the outcome only arrives later,
            // in onOrkroidTaskFinished.
            mPendingFriends.remove(position);
            PendingFriendRequestAdapter.this.notifyDataSetChanged();
          	// The tag selects the branch in onOrkroidTaskFinished, and passing this adapter makes
          	// it the receiver of the callback.
          	OrkroidTask.execute("accept_friend", btx, PendingFriendRequestAdapter.this);
            } catch (OrkutAdapterException e) {
              e.printStackTrace();
              // A build error goes to the accept branch below with no batch, which shows the error.
              onOrkroidTaskFinished("accept_friend", null, e);
            }
          }
        }).
        setNegativeButton(R.string.no, null);
      builder.show();
    	}
    };
    
    /**
     * Same flow as acceptClick, except that the batch carries a rejection and the tag is
     * "reject_friend".
     */
    View.OnClickListener rejectClick = new View.OnClickListener() {
    	public void onClick(View v) {
    		final ClickHolder holder = (ClickHolder) v.getTag();
    		final int position  = holder.position;
    		final String personId = holder.pendingId;
    		
      	AlertDialog.Builder builder = new AlertDialog.Builder(activity).
        setIcon(android.R.drawable.ic_dialog_alert).
        setTitle(activity.getString(R.string.confirmation)).
        setMessage(activity.getString(R.string.friendship_reject_confirmation)).
        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
        	  try {
          	BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newBatch();
          	OrkutAdapterFactory.getOrkutAdapter().getFriendTF();
          	btx.add(FriendTxFactory.rejectFriendRequest(personId));
            mPendingFriends.remove(position);
            PendingFriendRequestAdapter.this.notifyDataSetChanged();
          	OrkroidTask.execute("reject_friend", btx, PendingFriendRequestAdapter.this);
          	} catch (OrkutAdapterException e) {
          	  e.printStackTrace();
          	  // A failure to build the batch goes straight to the callback with a null batch and
          	  // the exception, into the reject branch.
          	  onOrkroidTaskFinished("reject_friend", null, e);
          	}
          }
        }).
        setNegativeButton(R.string.no, null);
      builder.show();
    	}
    };
    
    @Override
    public void onOrkroidTaskFinished(String taskTag, BatchTransaction btx, Exception e) {
      // These tags must equal the ones passed to OrkroidTask.execute. The action is reported only
      // once the outcome is checked and it succeeded.
      if (taskTag.contentEquals("accept_friend")) {
      	// The batch, the exception and the error messages go to didOrkroidTaskSucceed. On false
      	// the branch ends; on true, the only transaction added in acceptClick is read at index 0.
      	if (Utilities.didOrkroidTaskSucceed(activity, btx, activity.getString(R.string.error_accepting_friend_request_), e, activity.getString(R.string.error_accepting_friend_request_))) {
          FriendRequestTx ftx = (FriendRequestTx) btx.getTransaction(0);
          // A batch can be sent successfully while the friend-request transaction inside it
          // reports an error, so that error is checked on its own.
          if (ftx.hasError()) {
            Toast.makeText(activity, activity.getString(R.string.error_accepting_friend_request_) + ".", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(activity, activity.getString(R.string.accepted_friend_request), Toast.LENGTH_SHORT).show();
            // Accepting changes the friend list, so the cached "@me" friends are dropped, and
            // with them the "me" counters; rejecting only drops the "me" counters.
            OrkutdroidCacheManager.getFriendsCache().evict("@me");
            OrkutdroidCacheManager.getCountersCache().evict("me");
          }
      	}
      } else if (taskTag.contentEquals("reject_friend")) {
        if (Utilities.didOrkroidTaskSucceed(activity, btx, activity.getString(R.string.error_rejecting_friend_request_), e, activity.getString(R.string.error_rejecting_friend_request_))) {
          // Index 0 is the rejection added in rejectClick; no cast is needed because only hasError
          // is used.
          if (btx.getTransaction(0).hasError()) {
            Toast.makeText(activity, activity.getString(R.string.error_rejecting_friend_request_) + ".", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(activity, activity.getString(R.string.rejected_friend_request), Toast.LENGTH_SHORT).show();
          	OrkutdroidCacheManager.getCountersCache().evict("me");
          }
      	}
      }
      // This runs for both tags and every outcome, including failures, and reaches any receiver
      // registered for the "refresh" action.
      Intent refreshIntent = new Intent();
      refreshIntent.setAction("refresh");
      activity.sendBroadcast(refreshIntent);
    }
    
    /**
     * v is the row, and the id is read from the tag getView set on its image view.
     */
    View.OnClickListener profileClick = new View.OnClickListener() {
      public void onClick(View v) {
        Intent mIntent = new Intent(activity, ProfileHostActivity.class);
        mIntent.putExtra("id", ((v.findViewById(R.id.pendingFriendProfileImageView))).
            getTag(R.string.key_friend_id).toString());
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(mIntent);
      }
    };
    
  }
