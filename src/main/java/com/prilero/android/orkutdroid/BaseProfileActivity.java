/*
 * Builds the header of a profile screen for the user whose id comes from the intent extra "id".
 * The header shows a photo, name, status, a row of badges, and buttons to post a scrap or update
 * the headline, add a friend, or call. buildHeader wires the buttons and then starts three cache
 * lookups (badges, the signed-in user's friend list, the profile), whose callbacks fill the
 * header. The header view and the progress spinner are created lazily and shared by every request.
 * Text written in MessageActivity comes back through onActivityResult: a headline update goes
 * through OrkroidTask and ends in onOrkroidTaskFinished, and a scrap is posted as a REST batch on
 * an AsyncTask. Friend requests start from a dialog and also end in onOrkroidTaskFinished.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.FriendTxFactory;
import com.google.orkut.client.api.GetScrapsRestTx;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.client.api.OrkutPerson;
import com.google.orkut.client.api.ProfileTxFactory;
import com.google.orkut.client.api.ScrapsRestTxFactory;
import com.google.orkut.client.api.UpdateProfileTx;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.BitmapTask;
import com.prilero.android.orkutdroid.model.Phone;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.HtmlParser;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * This class internally uses Orkroid and Orkut API to fetch details from the Orkut server.
 */
public abstract class BaseProfileActivity extends OrkutBaseActivity implements Html.ImageGetter,
        Html.TagHandler, OrkroidTask.Listener {
    /**
     * Created once by getProgressSpinner from views of the parent activity; every request in this
     * class shows and hides this same monitor.
     */
    private ProgressBarMonitor progressSpinner;
    /**
     * Looked up once, from the header view that exists at the first call, and reused after that.
     */
    private LinearLayout profileBadgeHolder;
    private View headerView;
    private Button addFriendButton;
    /**
     * The button's tag holds the friend's given name, which buildHeader sets from the intent extra
     * "friendGivenName"; when the tag is null the click does nothing.
     */
    private final View.OnClickListener addFriendClick = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (v.getTag() != null) {
                final String friendGivenName = (String)v.getTag();
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseProfileActivity.this);
                LayoutInflater inflater = LayoutInflater.from(BaseProfileActivity.this);
                final View layout = inflater.inflate(R.layout.scrap_dialog,
                        (ViewGroup) findViewById(R.layout.profile_host_activity));
                // The dialog text box is fixed at four lines, with wrapping in place of horizontal
                // scrolling, so the prefilled note stays readable.
                final EditText text = (EditText) layout.findViewById(R.id.scrapDialogEditText);
                text.setLines(4);
                text.setHorizontallyScrolling(false);
                String selfGivenName = Utilities.getSelfGivenName();
                // The default note is built from the profile owner's given name and the signed-in
                // user's given name; the user can edit it before sending.
                String defaultMessage = getString(R.string.add_friend_message,
                        friendGivenName, selfGivenName);
                text.setText(defaultMessage);
                builder.setView(layout).setCancelable(true).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // oh yes I'm sending this outta here right now!
                                String message = text.getText().toString();
                                // Shown here and hidden again in onOrkroidTaskFinished, on both
                                // success and failure.
                                getProgressSpinner().setVisibility(View.VISIBLE);
                                try {
                                    BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter()
                                            .newBatch();
                                    // begin an orkut transaction
                                    OrkutAdapterFactory.getOrkutAdapter().getFriendTF();
                                    // The request goes to the profile being shown, with the
                                    // dialog's current text as its note.
                                    btx.add(FriendTxFactory.sendFriendRequest(getProfileUserId())
                                            .setNote(message));
                                    // The task type string is how onOrkroidTaskFinished tells this
                                    // result apart from a headline update, because both use this
                                    // activity as the listener.
                                    OrkroidTask.execute(
                                            OrkutApplicationConstants.OrkutTaskType.TASK_REQUESTFRIEND.thisValue, btx,
                                            BaseProfileActivity.this);
                                } catch (OrkutAdapterException e) {
                                    // When the adapter fails, the same finish path runs with a
                                    // null batch and the exception, so the spinner is hidden and
                                    // the error is reported.
                                    onOrkroidTaskFinished(
                                            OrkutApplicationConstants.OrkutTaskType.TASK_REQUESTFRIEND.thisValue, null, e);
                                }
                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog; nothing is sent.
                        dialog.cancel();
                    }
                });
                AlertDialog ad = builder.create();
                ad.setTitle(R.string.add_friend);
                ad.getWindow().setLayout(-20, -160);
                ad.show();
            }
        }
    };
    /**
     * The progress bar starts invisible and the refresh image visible; after the first call the
     * same ProgressBarMonitor is returned.
     */
    protected final ProgressBarMonitor getProgressSpinner() {
        if (progressSpinner == null) {
            ProgressBar mProgressBar = (ProgressBar) getParentViewById(R.id.progressSpinner);
            ImageView mRefreshImg = (ImageView) getParentViewById((R.id.refreshImg));
            mProgressBar.setVisibility(View.INVISIBLE);
            mRefreshImg.setVisibility(View.VISIBLE);
            progressSpinner = new ProgressBarMonitor(mProgressBar, mRefreshImg);
        }

        return progressSpinner;
    }

    // Row that stores profile icon badges
    private LinearLayout getProfileBadgeHolder() {
        if (profileBadgeHolder == null) {
            profileBadgeHolder = (LinearLayout) getHeaderView()
                    .findViewById(R.id.profileBadgesHolder);
        }
        return profileBadgeHolder;
    }
    // userId associated to the profile being shown by this activity
    private String userId;

    // Return current userId, possibly read from intent
    protected final String getProfileUserId() {
        // Read from the intent only while null; if the extra is missing, the intent is read again
        // on each call.
        if (userId == null) {
            userId = getIntent().getStringExtra("id");
        }
        return userId;
    }

    // Add Friend button
    private Button getAddFriendButton() {
        if (addFriendButton == null) {
            addFriendButton = (Button) getHeaderView().findViewById(R.id.addFriendButton);
        }
        return addFriendButton;
    }

    private View getHeaderView() {
        // Inflated with no parent, so the caller decides where the returned view is attached.
        if (headerView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            headerView = inflater.inflate(R.layout.profile_activity_header, null, false);
        }
        return headerView;
    }

    /**
     * Each call inflates a new header, sets up its buttons, then starts the badge, friend-list and
     * profile lookups that fill it in when they return.
     */
    protected final View buildHeader() {
        // Clearing the cached header forces a new inflate; the getHeaderView calls that follow in
        // this method all return that one new view.
        headerView = null;
        Button btnPostScrap = (Button) getHeaderView().findViewById(R.id.postScrapButton);
        Button btnUpdateHeadline = (Button) getHeaderView().findViewById(R.id.updateHeadlineButton);

        // On your own profile only the headline button is shown; on anyone else's only the scrap
        // button is shown.
        if (Utilities.isSelf(getProfileUserId())) {
            btnPostScrap.setVisibility(View.GONE);
            btnUpdateHeadline.setVisibility(View.VISIBLE);
            btnUpdateHeadline.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    Intent messageIntent = new Intent(BaseProfileActivity.this,
                            MessageActivity.class);
                    // The request code lets onActivityResult tell a headline update apart from a
                    // scrap.
                    messageIntent.putExtra("messageType", MessageActivity.MessageType.UPDATE);
                    BaseProfileActivity.this.startActivityForResult(messageIntent,
                            MessageActivity.MessageType.UPDATE.code);
                }
            });
        } else {
            btnUpdateHeadline.setVisibility(View.GONE);
            btnPostScrap.setVisibility(View.VISIBLE);
            btnPostScrap.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    Intent scrapIntent = new Intent(BaseProfileActivity.this,
                            MessageActivity.class);
                    // Supply the profile's user id to the scrap activity
                    scrapIntent.putExtra("activityId", getProfileUserId());
                    scrapIntent.putExtra("messageType", MessageActivity.MessageType.SCRAP);
                    BaseProfileActivity.this.startActivityForResult(scrapIntent,
                            MessageActivity.MessageType.SCRAP.code);
                }
            });
        }

        // The add friend button stays hidden until the friend-list callback in
        // updateAddFriendButton finds that this profile is not a friend.
        getAddFriendButton().setOnClickListener(addFriendClick);
        getAddFriendButton().setVisibility(View.GONE);
        getAddFriendButton().setTag(getIntent().getStringExtra("friendGivenName"));
        Button btnCall = (Button) getHeaderView().findViewById(R.id.callButton);
        btnCall.setOnClickListener(callClick);
        // The call button stays hidden until updateHeader finds a mobile number.
        btnCall.setVisibility(Button.GONE);
        // Fetch profile badges
       getBadges();
       // All three lookups show the spinner before they start; their callbacks can return in any
       // order.
       updateAddFriendButton();
       getProfile();
        return getHeaderView();
    }

    @Override
    protected void refresh() {
        // Each cache entry is evicted before it is requested again, so the callbacks get fresh
        // data and not the cached copy. The friend list uses the key "@me".
        OrkutdroidCacheManager.getBadgesCache().evict(getProfileUserId());
        getBadges();
        OrkutdroidCacheManager.getFriendsCache().evict("@me");
        updateAddFriendButton();
        OrkutdroidCacheManager.getProfileCache().evict(getProfileUserId());
        getProfile();
    }

    /**
     * No drawable is supplied for images in the status HTML that updateHeader renders.
     */
    public Drawable getDrawable(String string) {
        return null;
    }

    /**
     * Tags that Html does not know are dropped with no output.
     */
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

    }

    /***********************************************************************************************
     * Handles the click events for the call button
     **********************************************************************************************/
    private final View.OnClickListener callClick = new View.OnClickListener() {
        // The number comes from the tag that updateHeader sets. Any exception, such as a null tag,
        // is only printed and no call is made.
        public final void onClick(View v) {
            try {
                String phoneNo = v.getTag().toString();
                Intent callToIntent = new Intent(Intent.ACTION_CALL);
                callToIntent.setData(Uri.parse("tel:" + phoneNo));
                startActivity(callToIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled message does nothing.
        if (resultCode == RESULT_OK) {
            String text = data.getStringExtra("text");
            int privacy;
            String userId;
            // Headline update: the status text is sent as a self-profile update through
            // OrkroidTask.
            if (requestCode == MessageActivity.MessageType.UPDATE.code) {
                getProgressSpinner().setVisibility(View.VISIBLE);
                try {
                    BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newBatch();
                    // begin an orkut transaction
                    OrkutAdapterFactory.getOrkutAdapter().getProfileTF();
                    UpdateProfileTx profileTx = ProfileTxFactory.updateSelfProfile();
                    btx.add(profileTx);
                    // The status is set after the transaction is added; it is the same object, so
                    // the batch sends it.
                    profileTx.setStatus(text);
                    OrkroidTask.execute(OrkutApplicationConstants.OrkutTaskType.TASK_UPDATEHEADLINE2.thisValue,
                            btx, this);
                    // The activities cache is evicted and UpdatesActivity is refreshed as soon as
                    // execute returns, not in the finish callback.
                    OrkutdroidCacheManager.getActivitiesCache().evict("me");
                    Utilities.forceRefresh(this, UpdatesActivity.class);
                } catch (Exception e) {
                    // Any exception while building or starting the batch goes through the same
                    // finish path, with a null batch.
                    onOrkroidTaskFinished(OrkutApplicationConstants.OrkutTaskType.TASK_UPDATEHEADLINE2.thisValue,
                            null, e);
                }
            } else if (requestCode == MessageActivity.MessageType.SCRAP.code) {
                // Privacy defaults to 0 when the extra is missing. Only the strings "allFriends"
                // and "public" add a second access entry below.
                privacy = data.getIntExtra("privacy", 0);
                userId = data.getStringExtra("activityId");
                String privacyField = Utilities.convertFromPrivacyFieldIdToString(privacy);
                getProgressSpinner().setVisibility(View.VISIBLE);
                try {
                    OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();
                    GetScrapsRestTx tx = ScrapsRestTxFactory.postShout();
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Constructing the JSON Object to send to the server
                    String jsonString = "\"items\": [{\"type\": \"person\", \"id\": \"" + userId
                            + "\"}";
                    // Example: userId "42" with privacyField "public" gives "items": [{"type":
                    // "person", "id": "42"},{"type": "public" }]; any other privacy value leaves
                    // only the person entry.
                    if (privacyField.equals("allFriends") || privacyField.equals("public")) {
                        jsonString += ",{\"type\": \"" + privacyField + "\" }";
                    }
                    jsonString += "]";
                    // JSONObject.quote escapes the scrap text and adds its quotes.
                    // totalParticipants is always 1, and the items list is spliced into the access
                    // object.
                    params
                            .put(
                                    "content",
                                    "{ \"kind\": \"orkut#activity\", \"object\": { \"objectType\": \"note\", \"content\": "
                                            + JSONObject.quote(text)
                                            + " }, \"access\": { \"kind\": \"orkut#acl\", \"totalParticipants\": "
                                            + 1 + "," + jsonString + "}}");

                    // A REST batch holding one transaction; its only parameter is "content", which
                    // holds the JSON body.
                    final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
                    btx.add(tx);
                    btx.setParams(new ArrayList<Map.Entry<String, String>>(params.entrySet()));
                    // The batch is sent off the main thread; the rest runs on it once the post ends.
                    new AsyncTask<Void, Void, Exception>() {
                        @Override
                        protected void onPreExecute() {
                            getProgressSpinner().setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected Exception doInBackground(Void... args) {
                            // An exception from getResponse is returned as the result, not thrown,
                            // so onPostExecute can report it on the main thread.
                            OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
                            try {
                                btx.getResponse();
                            } catch (Exception e) {
                                return e;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Exception e) {
                            // onPostExecute runs on the main thread, so it can touch views and
                            // show errors.
                            getProgressSpinner().setVisibility(View.GONE);
                            if (e == null) {
                                Utilities.getAnalyticsTracker(getApplicationContext())
                                        .trackEvent("Write", "Reply with scrap", "Scraps Activity");
                                // 1001 is the result code handed to the caller on success; refresh
                                // then reloads this header.
                                setResult(1001);
                                refresh();
                            } else {
                                Utilities.showError(getResources().getString(R.string.error_posting_scrap));
                                Utilities.registerException(e, BaseProfileActivity.this, "Error posting scrap.");
                                e.printStackTrace();
                            }
                            // The scraps cache for this profile is evicted and ScrapsActivity is
                            // refreshed whether the post succeeded or failed.
                            OrkutdroidCacheManager.getScrapsCache().evict(getProfileUserId());
                            Utilities.forceRefresh(BaseProfileActivity.this, ScrapsActivity.class);
                        }
                    }.execute();
                } catch (Exception e) {
                    // Errors thrown while building or starting the request are reported just like
                    // a failed post.
                    Utilities.showError(getResources().getString(R.string.error_posting_scrap));
                    Utilities.registerException(e, this, "Error posting scrap.");
                    e.printStackTrace();
                } finally {
                    // This runs as soon as execute returns, while the background work may still be
                    // running.
                    getProgressSpinner().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Badges come from the cache by profile id. The callback replaces the badge row;
     * super.onSuccess is reached on every path, even when the data is null or fails to parse.
     */
    private void getBadges() {
        // Fetch the badges through the cache; the callback fills the badge row
        Callback<String> cb = new OrkutdroidCallback(this, getProgressSpinner()) {

            @Override
            public final void onSuccess(Object data, boolean isCached) {
                String jsonResult = (String) data;
                if (jsonResult != null) {
                    try {
                        // try to convert the chars to JSON
                        JSONObject resultObject = new JSONObject(
                                jsonResult);
                        try {
                            // When "items" is missing or empty, the badge row is left as it was.
                            if (resultObject.has("items")) {
                                JSONArray arr = resultObject.getJSONArray("items");
                                final int length = arr.length();
                                if (length > 0) {
                                    // Each badge takes only its own width and the row's full
                                    // height, with a 5-pixel gap on the right.
                                    LinearLayout.LayoutParams lp =
                                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.FILL_PARENT, 0);
                                    lp.setMargins(0, 0, 5, 0);
                                    getProfileBadgeHolder().setVisibility(View.VISIBLE);
                                    // Old badges are cleared first so a refresh does not add them
                                    // twice.
                                    getProfileBadgeHolder().removeAllViews();
                                    // At most eight badges are shown; with 12 items, only indexes
                                    // 0 to 7 are added.
                                    for (int j = 0; j < Math.min(8, length); j++) {
                                        JSONObject badgeObj = arr.getJSONObject(j);
                                        // A badge with no "badgeSmallLogo" throws; the catch below
                                        // keeps the badges already added and skips the rest.
                                        String url = badgeObj.getString("badgeSmallLogo");
                                        // load the image into the slider
                                        ImageView iView = new ImageView(BaseProfileActivity.this);
                                        iView.setTag(url);
                                        BitmapTask bTask =
                                                new BitmapTask(BaseProfileActivity.this, url, iView);
                                        bTask.execute();
                                        // set a minimum height for the
                                        // image holder (to space
                                        // things nicely)
                                        iView.setMinimumHeight(35);
                                        // A 35 by 35 minimum keeps the badges evenly spaced before
                                        // their images load.
                                        iView.setMinimumWidth(35);
                                        getProfileBadgeHolder().addView(iView, lp);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                    }
                }
                super.onSuccess(jsonResult,isCached);
            }
            @Override
            public final void onFailure(Throwable error, boolean isCached) {
                super.onFailure(error, isCached);
            }
        };

        getProgressSpinner().setVisibility(View.VISIBLE);
        // The callback runs with the cached value or the fetched value; the isCached flag tells
        // which.
        OrkutdroidCacheManager.getBadgesCache().get(getProfileUserId(), cb);
    }

    /**
     * On your own profile nothing is fetched and the button stays hidden. Otherwise the signed-in
     * user's friend list decides whether to show it.
     */
    private void updateAddFriendButton() {
        // If this profile is not the user's own, check the user's friend list
        if (!Utilities.isSelf(getProfileUserId())) {
            Callback<List<OrkutPerson>> callback = new OrkutdroidCallback(this, getProgressSpinner()) {

                @Override
                public final void onSuccess(Object data, boolean isCached) {
                    List<OrkutPerson> friendList = (List<OrkutPerson>) data;

                    // A linear scan by id; a match means the profile is already a friend, so the
                    // button stays hidden.
                    for (OrkutPerson p : friendList) {
                        // If this profile already belong to the user's friend list, then hide the add friend button and return
                        if (p.getId().equals(getProfileUserId())) {
                            getAddFriendButton().setVisibility(View.GONE);
                            // super.onSuccess is called before the early return, so the base
                            // callback is told on both paths.
                            super.onSuccess(data, isCached);
                            return;
                        }
                    }

                    //If there is no matching id, then make the add friend button visible and enabled
                    getAddFriendButton().setVisibility(View.VISIBLE);
                    super.onSuccess(data, isCached);
                }

                @Override
                public final void onFailure(Throwable error, boolean isCached) {
                    // In case of failure, proceed seamlessly by making the add
                    // friend button invisible
                    getAddFriendButton().setVisibility(View.GONE);
                    // After hiding the button, the base callback handles the error.
                    super.onFailure(error, isCached);
                }
            };

            getProgressSpinner().setVisibility(View.VISIBLE);
            // The friend list is shared by every profile under the key "@me", which refresh
            // evicts.
            OrkutdroidCacheManager.getFriendsCache().get("@me", callback);
        }
    }

    /**
     * Routes by task type string; any other type is ignored and the spinner stays as it is.
     */
    public void onOrkroidTaskFinished(String taskType, BatchTransaction batchTx, Exception ex) {
        if (taskType.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_REQUESTFRIEND.thisValue)) {
            getProgressSpinner().setVisibility(View.GONE);
            // The batch request has completed, now retrieve the result from the task
            try {
                // When the helper reports failure, a second error is shown with the exception's
                // message, or an empty string when there is no exception.
                if (!Utilities.didOrkroidTaskSucceed(this, batchTx, getString(R.string.error_sending_friend_request),
                        ex, getString(R.string.error_sending_friend_request))) {
                    Utilities.showError(String.format(
                            "Problem occurred while attempting to send Friend request: %s",
                            (ex == null) ? "" : ex.getMessage()));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskType.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_UPDATEHEADLINE2.thisValue)) {
            // A headline update hides the spinner and reports any failure, then refreshes the
            // profile, scraps and photos screens and this header on either outcome.
            getProgressSpinner().setVisibility(View.GONE);
            // A failed update shows the error; the screens reload either way.
            Utilities.didOrkroidTaskSucceed(this, batchTx, getString(R.string.unknown_error), ex,
                    getString(R.string.unknown_error));
            Utilities.forceRefresh(this, ProfileActivity.class);
            Utilities.forceRefresh(this, ScrapsActivity.class);
            Utilities.forceRefresh(this, PhotosActivity.class);
            refresh();
        }
    }
    
    /**
     * The profile comes from the cache by profile id; updateHeader fills the header before the
     * base callback runs.
     */
    protected final void getProfile() {
        // Fetch the profile through the cache and update the header when it arrives
        Callback<OrkutPerson> callbackProfileData = new OrkutdroidCallback(this, getProgressSpinner()) {
            @Override
            public final void onSuccess(Object data, boolean isCached) {
                final OrkutPerson person = (OrkutPerson) data;
                updateHeader(person);
                super.onSuccess(person, isCached);
            }

            @Override
            public final void onFailure(Throwable error, boolean isCached) {
                super.onFailure(error, isCached);
            }
        };

        getProgressSpinner().setVisibility(View.VISIBLE);
        OrkutdroidCacheManager.getProfileCache().get(getProfileUserId(), callbackProfileData);
    }
    
    /**
     * Fills the photo, name and status from the person, and shows the call button only for a
     * mobile number on someone else's profile.
     */
    protected final void updateHeader(final OrkutPerson person) {
        boolean self = Utilities.isSelf(getProfileUserId());

        // Enabling and setting the phone button related
        Button callPhone = (Button) getHeaderView().findViewById(R.id.callButton);
        // Hidden first, so a person with no mobile number, or your own profile, leaves the button
        // hidden.
        callPhone.setVisibility(Button.GONE);
        
        ImageView profileImage;
        TextView profileName, profileSubtitle;
        
        if(person.getPhoneNumberCount() == 0) {
            callPhone.setVisibility(Button.GONE);
        } else {
            // Each number whose type contains "mobile" overwrites the tag, so the last one wins;
            // with two mobiles, the second number is the one called.
            for(int i = 0; i < person.getPhoneNumberCount(); i++) {
                Phone phone = person.getPhoneAndType(i);
                if(phone.getType().contains("mobile") && !self) {
                    callPhone.setVisibility(Button.VISIBLE);
                    callPhone.setTag(phone.getNumber());
                }
            }
        }
        
        // Enabling and setting the contact details of the user
        profileImage = (ImageView) getHeaderView().findViewById(R.id.profileImageView);
        profileName = (TextView) getHeaderView().findViewById(R.id.profileNameTextView);
        profileSubtitle = (TextView) getHeaderView().findViewById(R.id.profileHeadlineTextView);

        // set the user's photo thumbnails
        try {
            // Get the medium size photos from the URL of the Small profile image
            String imageURL = person.getThumbnailUrl().replace("small", "medium");
            // The URL comes from the line above, where every "small" in the thumbnail URL became
            // "medium". A null thumbnail URL throws NullPointerException there, and the catch
            // shows the nopicture image.
            profileImage.setTag(imageURL);
            BitmapTask bitmapDownloader = new BitmapTask(this, imageURL, profileImage);
            bitmapDownloader.execute();
        } catch (NullPointerException e) {
            profileImage.setImageDrawable(this.getResources().getDrawable(R.drawable.nopicture));
            e.printStackTrace();
        }
        profileName.setText(person.getDisplayName());
        // A null status hides the subtitle.
        if (person.getStatus() == null) {
            profileSubtitle.setVisibility(View.GONE);
        } else {
            try {
                // Tags are stripped by HtmlParser before Html.fromHtml uses this activity as image
                // getter and tag handler. Links are then made clickable; on any exception the raw
                // status text is shown.
                profileSubtitle.setText(Html.fromHtml(HtmlParser.removeTags(person.getStatus()), this, this));
                Linkify.addLinks(profileSubtitle, Linkify.ALL);
            } catch (Exception e) {
                e.printStackTrace();
                profileSubtitle.setText(person.getStatus());
            }
        }
    }
}
