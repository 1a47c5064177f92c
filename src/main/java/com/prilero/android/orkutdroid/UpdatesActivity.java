/*
 * Shows a user's activity stream in a list and lets the user shout, reply with a scrap, comment,
 * delete, hide or leave items from it. The first page is read from the activities cache under the
 * user id. Each further page uses the key "userId nextPageToken". One callback turns each response
 * into a new adapter or appends it to the current one. The write actions each build a one-request
 * REST batch and hand it to a background task. Reloads come from a "refresh" broadcast, a finished
 * comment, a finished delete-type task or a posted shout or scrap; each of these evicts the cached
 * first page and clears the adapter. Composing happens in MessageActivity, and its result returns
 * through onActivityResult by request code.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.ActivityRestTxFactory;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.CommentsRestTxFactory;
import com.google.orkut.client.api.GetCommentsRestTx;
import com.google.orkut.client.api.GetScrapsRestTx;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.client.api.ScrapsRestTxFactory;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.DeleteScrapRESTTask;
import com.prilero.android.orkutdroid.adapter.HideScrapRESTTask;
import com.prilero.android.orkutdroid.adapter.LeaveScrapRESTTask;
import com.prilero.android.orkutdroid.adapter.PostCommentRESTTask;
import com.prilero.android.orkutdroid.adapter.RESTActivitiesAdapter;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatesActivity extends OrkutBaseActivity implements OrkroidTask.Listener, ICommentsActivity, IScrapsActivity {
    /**
     * Set to true by the footer click and not cleared anywhere in this class. Once it is set,
     * every cached response goes straight to the base callback without touching the list.
     */
    private boolean moreHit;
    /**
     * Null means the next response builds a fresh adapter instead of appending to this one.
     * refresh also uses a non-null value as its guard, so a refresh before the first render does
     * nothing.
     */
    private RESTActivitiesAdapter mAdapter;
    private ViewGroup viewGroup;
    private ListView updatesListView;
    private ProgressBarMonitor progressSpinner;
    /**
     * Holds the token from the last parsed response. Null removes the "show more" footer, and a
     * non-null value becomes part of the next page's cache key.
     */
    private String nextPageToken = null;
    /**
     * Comes from the "id" extra, or is the signed-in user's id when that extra is empty or a
     * wildcard. It is also the cache key for the first page.
     */
    private String userId;
    private AlertDialog scrapDialog;
    private AlertDialog scrapDeleteDialog;
    /**
     * Raw JSON of the last response that was rendered. A cached response equal to it is not
     * rendered a second time.
     */
    private String lastValue;
    private IntentFilter mIntentFilter;
    private Button shoutButton;

    /**
     * Reloads the stream on any broadcast whose action is "refresh", because mIntentFilter matches
     * only that action. It receives only between onResume and onPause.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @SuppressWarnings({"unchecked"})
        @Override
        public final void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected final int getHelpSiteCode() {
        return 2;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.updates_activity);

        // Falls back to the signed-in user so the cache key and the leave request always have an
        // id.
        userId = getIntent().getStringExtra("id");
        if (Utilities.userIdIsEmptyOrWildcard(userId)) {
            userId = Utilities.getSelfUserId();
        }

        viewGroup = (ViewGroup) this
                .findViewById(R.layout.updates_activity);
        updatesListView = (ListView) findViewById(R.id.updatesListView);
        // A single monitor is shared by the cache callbacks, the REST tasks and PostScrapTask, so
        // any of them can show or hide the spinner.
        progressSpinner = new ProgressBarMonitor(
                (ProgressBar) findViewById(R.id.progressSpinner),
                (ImageView) findViewById(R.id.refreshImg));
        shoutButton = (Button) findViewById(R.id.shoutButton);
        shoutButton.setOnClickListener(shoutClick);
        shoutButton.setVisibility(View.VISIBLE);
        findViewById(R.id.camera_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UpdatesActivity.this,
                                CameraActivity.class);
                        startActivity(intent);
                    }
                });

        // The receiver is registered with this filter in onResume, not here.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("refresh");

        // mAdapter is still null at this point, so the callback builds the first adapter.
        getRESTActivities();

    }

    @Override
    public final void onPostCommentFinished() {
        // refresh evicts the cached first page, so the stream is fetched again and the new comment
        // appears.
        refresh();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause keeps the two calls paired. Broadcasts
        // therefore reach the screen only while it is in the foreground.
        registerReceiver(mIntentReceiver, mIntentFilter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mIntentReceiver);
        super.onPause();
    }

    @SuppressWarnings({"unchecked"})
    public final void postComment(String scrapIdentifier) {
        // Evicting the scrap's comments first means any later read of them is fetched again rather
        // than served stale. The composed text comes back in onActivityResult under the COMMENT
        // request code.
        OrkutdroidCacheManager.getCommentsCache().evict(scrapIdentifier);
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("messageType", MessageActivity.MessageType.COMMENT);
        intent.putExtra("activityId", scrapIdentifier);
        startActivityForResult(intent, MessageActivity.MessageType.COMMENT.code);
    }

    /**
     * Returns a new callback for each request. A cached response is skipped when it matches
     * lastValue or after "show more" was used. Otherwise the list is rebuilt from it. A fresh
     * network response is appended when an adapter exists.
     */
    private final OrkutdroidCallback<String> getCallback() {
        return new OrkutdroidCallback<String>(this, progressSpinner) {
            @Override
            public final void onSuccess(String newValue, boolean wasCached) {
                if (wasCached) {
                    // Example: the stream first renders cached "A". Later the cache returns "B"
                    // and moreHit is false. The adapter is dropped and "B" replaces the list. A
                    // cached "A" a second time would be skipped.
                    if (moreHit || newValue.equals(lastValue)) {
                        super.onSuccess(newValue, true);
                        return;
                    } else {
                        mAdapter = null;
                    }
                }
                lastValue = newValue;
                try {
                    JSONObject activitiesResponse = new JSONObject(newValue);
                    // optString with a null fallback returns null when the key is absent, and that
                    // null is what removes the footer.
                    nextPageToken = activitiesResponse.optString("nextPageToken", null);

                    // Looking the footer up by its tag first means at most one footer is added
                    // while more pages exist. It is removed once they run out.
                    View footerView = updatesListView.findViewWithTag("footer");
                    if (nextPageToken == null) {
                        if (footerView != null) {
                            updatesListView.removeFooterView(footerView);
                        }
                    } else {
                        if (footerView == null) {
                            footerView = buildFooter(R.string.show_more_activities, footerClick);
                            updatesListView.addFooterView(footerView);
                        }
                    }

                    // A new adapter is built for the first page or after a reset. A later page is
                    // appended and the list is notified of the change.
                    if (mAdapter == null) {
                        mAdapter = new RESTActivitiesAdapter(UpdatesActivity.this, activitiesResponse);
                        updatesListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.addActivities(activitiesResponse);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is passed to onFailure. Execution then continues to
                    // super.onSuccess below, so both run for that response.
                    onFailure(e, wasCached);
                }
                super.onSuccess(newValue, wasCached);
            }
        };
    }

    @Override
    protected final void refresh() {
        // Only the first-page entry keyed by userId is evicted. Entries keyed "userId token" stay
        // in the cache.
        if (mAdapter != null) {
            mAdapter = null;
            OrkutdroidCacheManager.getActivitiesCache().evict(userId);
            getRESTActivities();
        }
    }

    @Override
    public final void refreshScraps() {
        refresh();
    }

    private void getRESTActivities() {
        progressSpinner.setVisibility(View.VISIBLE);
        // The callback may run with wasCached true from the cache, or later after a fetch. Its
        // branches depend on which one happens.
        OrkutdroidCacheManager.getActivitiesCache().get(userId, getCallback());
    }

    private final View.OnClickListener footerClick = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Setting this makes the callback ignore cached responses from now on.
            moreHit = true;
            progressSpinner.setVisibility(View.VISIBLE);
            // Example: with userId "42" and token "t2" the key is "42 t2". Because mAdapter is
            // non-null, the fetched page is appended.
            OrkutdroidCacheManager.getActivitiesCache().get(userId + " " + nextPageToken, getCallback());
        }
    };

    @Override
    public void initPostComment(String commentParentId) {
    }

    @Override
    public void createDeleteDialog(final String activityId, final boolean isDeletable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_delete_comment);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Confirming leaves the conversation when the item is not deletable, and
                        // deletes it otherwise.
                        if (!isDeletable) {
                            leaveConversation(activityId);
                        } else {
                            try {
                                // Deletion is a batch that holds one deleteActivityById request,
                                // and DeleteScrapRESTTask runs it in the background.
                                BatchRESTTransaction restBatch = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
                                ActivityRestTxFactory tf = OrkutAdapterFactory.getOrkutAdapter().getActivityRestTF();
                                restBatch.add(tf.deleteActivityById(activityId));
                                new DeleteScrapRESTTask(UpdatesActivity.this, progressSpinner).execute(restBatch);
                            } catch (OrkutAdapterException e) {
                                // An adapter failure is only printed. No error is shown and the
                                // spinner is left as it was.
                                e.printStackTrace();
                            }
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The field already holds this dialog when the button can be clicked, because
                // create runs before show.
                scrapDialog.cancel();
            }
        });

        scrapDialog = builder.create();
        scrapDialog.getWindow().setLayout(-20, -60);
        scrapDialog.show();
    }

    /**
     * Builds a dialog from a custom view with hide and leave buttons. Both handlers dismiss
     * scrapDialog at their end, so this dialog must be stored in that field before it is shown.
     */
    @Override
    public void createHideLeaveDialog(final String activityId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.hide_leave_dialog, viewGroup);
        builder.setView(dialogView);
        ((Button) dialogView.findViewById(R.id.hideButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideConversation(activityId);
            }
        });
        ((Button) dialogView.findViewById(R.id.leaveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveConversation(activityId);
            }
        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        scrapDialog.cancel();
                    }
                });

        scrapDialog = builder.create();
        scrapDialog.show();
    }

    @Override
    public void createScrap(String... recipientId) {
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("messageType", MessageActivity.MessageType.SCRAP);
        // Only the first recipient is used, and it travels as "activityId". An empty argument list
        // throws ArrayIndexOutOfBoundsException.
        intent.putExtra("activityId", recipientId[0]);
        startActivityForResult(intent, MessageActivity.MessageType.SCRAP.code);
    }

    /**
     * Uses its own scrapDeleteDialog field, so it does not overwrite scrapDialog, which the other
     * dialogs and actions share.
     */
    public final void createScrapDeleteDialog(final String activityId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_scrap).setCancelable(true)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                try {
                                    BatchRESTTransaction restBatch = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
                                    ActivityRestTxFactory tf = OrkutAdapterFactory.getOrkutAdapter().getActivityRestTF();
                                    restBatch.add(tf.deleteActivityById(activityId));

                                    DeleteScrapRESTTask task = new DeleteScrapRESTTask(
                                            UpdatesActivity.this, progressSpinner);
                                    task.execute(restBatch);
                                    // The event is tracked as soon as the task starts, before the
                                    // outcome is known.
                                    Utilities
                                            .getAnalyticsTracker(getApplicationContext())
                                            .trackEvent(
                                                    "Write",
                                                    "Delete Scrap",
                                                    "Updates Activity");
                                } catch (OrkutAdapterException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        scrapDeleteDialog.cancel();
                    }
                });
        scrapDeleteDialog = builder.create();
        scrapDeleteDialog.getWindow().setLayout(-20, -60);
        scrapDeleteDialog.show();
    }

    /**
     * Sends a visibility update for the scrap. The body {"visibility":"hidden"} is passed as the
     * batch's "content" parameter.
     */
    public void hideConversation(String scrapId) {
        try {
            BatchRESTTransaction restBatch = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
            ScrapsRestTxFactory tf = OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();
            GetScrapsRestTx hideTx = tf.updateScrapVisibility(scrapId);
            List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
            HashMap<String, String> hmEntry = new HashMap<String, String>();
            String content = "{" + "\"visibility\":\"hidden\"" + "}";
            hmEntry.put("content", content);
            // The map's entries are copied into a list because setParams takes a list of entries.
            Set<Map.Entry<String, String>> set = hmEntry.entrySet();
            for (Map.Entry<String, String> me : set) {
                params.add(me);
            }

            restBatch.setParams(params);
            restBatch.add(hideTx);

            HideScrapRESTTask task = new HideScrapRESTTask(this,
                    progressSpinner);
            task.execute(restBatch);
            Utilities
                    .getAnalyticsTracker(getApplicationContext())
                    .trackEvent("Write",
                            "Hide Scrap",
                            "Updates Activity");
        } catch (OrkutAdapterException e) {
            e.printStackTrace();
        }

        // Runs whether or not building the batch failed, so the dialog closes either way.
        scrapDialog.dismiss();
    }

    /**
     * Removes the signed-in user from the scrap's participants rather than deleting the scrap.
     */
    public void leaveConversation(String commentParentId) {
        try {
            BatchRESTTransaction restBatch = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
            ScrapsRestTxFactory tf = OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();
            GetScrapsRestTx leaveTx = tf
                    .removeUserFromScrap(commentParentId, Utilities.getSelfUserId());
            restBatch.add(leaveTx);

            LeaveScrapRESTTask task = new LeaveScrapRESTTask(this,
                    progressSpinner);
            task.execute(restBatch);
        } catch (OrkutAdapterException e) {
            e.printStackTrace();
        }

        // Like hideConversation, this closes scrapDialog on both success and failure.
        scrapDialog.dismiss();
    }

    @Override
    public void onOrkroidTaskFinished(String type, BatchTransaction restBatch,
                                      Exception error) {
        // A null batch means the request could not be made, and a non-null error means it failed.
        // Both show a message and return.
        try {
            if (restBatch == null) {
                String restError = "Error requesting " + type + ".";

                Utilities.showError(restError);
                return;

            } else if (error != null) {
                String errorString = "Error loading " + type + ": "
                        + error.getMessage();

                Utilities.showError(errorString);
                return;
            }
        } finally {
            // Running in finally hides the spinner on both early returns and on success.
            progressSpinner.setVisibility(View.GONE);
        }

        // Successful case
        if (type.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_DELETESCRAP.thisValue))
            refresh();
    }

    /**
     * Sends a shout or a scrap reply off the main thread. Once it is posted, the event is tracked,
     * result code 1001 is passed back to whoever started this screen and the stream reloads; a
     * failure shows the error.
     */
    private final class PostScrapTask extends AsyncTask<BatchRESTTransaction, Void, Exception> {
        /**
         * The analytics action label recorded when the post succeeds.
         */
        private final String event;

        PostScrapTask(String event) {
            this.event = event;
        }

        @Override
        protected void onPreExecute() {
            progressSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected Exception doInBackground(BatchRESTTransaction... params) {
            // The result is read back here because getResponse raises any failure. That exception
            // is returned rather than thrown so onPostExecute can report it on the UI thread.
            OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(params[0]);
            try {
                params[0].getResponse();
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            progressSpinner.setVisibility(View.GONE);
            if (e == null) {
                Utilities.getAnalyticsTracker(getApplicationContext()).trackEvent("Write", event, "Updates Activity");
                setResult(1001);
                refresh();
            } else {
                Utilities.showError(getResources().getString(R.string.error_posting_scrap));
                Utilities.registerException(e, UpdatesActivity.this, "Error posting scrap.");
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressWarnings({"unchecked"})
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code is ignored. For RESULT_OK, the request code selects a shout, a
        // comment or a scrap reply.
        if (resultCode == RESULT_OK) {
            String text = data.getStringExtra("text");

            if (requestCode == MessageActivity.MessageType.SHOUT.code) {
                // A missing privacy extra defaults to 0 before it is converted to a privacy
                // string.
                int privacyFieldId = data.getIntExtra("privacy", 0);
                String privacy = Utilities.convertFromPrivacyFieldIdToString(privacyFieldId);
                progressSpinner.setVisibility(View.VISIBLE);
                try {
                    ScrapsRestTxFactory tf = OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();
                    GetScrapsRestTx postTx = tf.postShout();
                    Map<String, String> params = new HashMap<String, String>();
                    // The text is escaped by JSONObject.quote. For example, He said "hi" becomes
                    // "He said \"hi\"", quotes included. The privacy string is inserted as-is as
                    // the single ACL item's type.
                    String content = "{ \"kind\": \"orkut#activity\", \"object\": { \"objectType\": \"note\", \"content\": "
                            + JSONObject.quote(text)
                            + " }, \"access\": { \"kind\": \"orkut#acl\", \"totalParticipants\": 1, \"items\": [{\"type\": \""
                            + privacy + "\" }]}}";
                    params.put("content", content);

                    BatchRESTTransaction restBatch = OrkutAdapterFactory.getOrkutAdapter()
                            .newRESTBatch();
                    restBatch.add(postTx);
                    // The map entries are copied into the list form that setParams takes.
                    restBatch.setParams(new ArrayList<Map.Entry<String, String>>(
                            params.entrySet()));
                    // The batch is sent by a background task. The spinner is hidden here after both
                    // success and exceptions, and by the task when it ends.
                    new PostScrapTask("Shout").execute(restBatch);
                } catch (Exception e) {
                    Utilities.showError(getResources().getString(R.string.error_posting_scrap));
                    Utilities.registerException(e, this, "Error posting scrap.");
                    e.printStackTrace();
                }
                progressSpinner.setVisibility(View.GONE);
            } else {
                // Both COMMENT and reply results carry the target under "activityId". For a reply
                // it is the recipient id that createScrap stored.
                String activityId = data.getStringExtra("activityId");

                if (requestCode == MessageActivity.MessageType.COMMENT.code) {
                    commentOnScrap(activityId, text);
                } else {
                    int privacyFieldId = data.getIntExtra("privacy", 0);
                    String privacy = Utilities.convertFromPrivacyFieldIdToString(privacyFieldId);
                    progressSpinner.setVisibility(View.VISIBLE);
                    try {

                        ScrapsRestTxFactory tf = OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();
                        GetScrapsRestTx postTx = tf.postShout();
                        Map<String, String> params = new HashMap<String, String>();
                        // Example: with activityId "42" and privacy "public", items become the
                        // person 42 followed by {"type": "public"}. Any other privacy value leaves
                        // only the person item.
                        String postingTo = "\"items\": [{\"type\": \"person\", \"id\": \""
                                + activityId + "\"}";
                        if (privacy.equals("allFriends") || privacy.equals("public")) {
                            postingTo += ",{\"type\": \"" + privacy + "\" }";
                        }
                        postingTo += "]";
                        String content = "{ \"kind\": \"orkut#activity\", \"object\": { \"objectType\": \"note\", \"content\": "
                                + JSONObject.quote(text)
                                + " }, \"access\": { \"kind\": \"orkut#acl\", \"totalParticipants\": 1,"
                                + postingTo + "}}";
                        params.put("content", content);

                        BatchRESTTransaction restBatch = OrkutAdapterFactory.getOrkutAdapter()
                                .newRESTBatch();
                        restBatch.add(postTx);
                        restBatch.setParams(new ArrayList<Map.Entry<String, String>>(
                                params.entrySet()));
                        // Uses the same background post as a shout, under its own analytics label.
                        new PostScrapTask("Reply with scrap").execute(restBatch);
                    } catch (Exception e) {
                        String scrapError = getResources().getString(
                                R.string.error_posting_scrap);
                        Utilities.showError(scrapError);
                        Utilities.registerException(e,this,"Error posting scrap.");
                        e.printStackTrace();
                    } finally {
                        // Like the shout branch, this hides the spinner right after the task
                        // starts or fails. PostScrapTask hides it again when it finishes.
                        progressSpinner.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Opens the MessageActivity to compose a shout.
     */
    private final View.OnClickListener shoutClick = new View.OnClickListener() {
        @SuppressWarnings({"unchecked"})
        public void onClick(View v) {
            Intent intent = new Intent(UpdatesActivity.this, MessageActivity.class);
            intent.putExtra("messageType",MessageActivity.MessageType.SHOUT);
            // The SHOUT request code routes the composed text into the shout branch of
            // onActivityResult.
            startActivityForResult(intent,MessageActivity.MessageType.SHOUT.code);
        }
    };

    @SuppressWarnings({"unchecked"})
    private void commentOnScrap(String scrapId, String comment) {

        try {
            // Line breaks are dropped before encoding. For example, "a\nb" becomes "ab".
            comment = comment.replaceAll("\n", "");
            // htmlEncode turns quotes into entities, so the text cannot close the JSON string
            // built below. For example, a "b" becomes a &quot;b&quot;.
            comment = TextUtils.htmlEncode(comment);
            BatchRESTTransaction restBatch = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
            CommentsRestTxFactory tf = OrkutAdapterFactory.getOrkutAdapter().getCommentsRestTF();
            GetCommentsRestTx commentTx = tf.postCommentOnActivity(scrapId);
            restBatch.add(commentTx);

            List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();
            // quote wraps the encoded comment in quotes and escapes it, so the body stays a valid
            // one-field JSON object.
            String content = "{" + "\"content\":" + JSONObject.quote(comment) + "}";

            HashMap<String, String> hmEntry = new HashMap<String, String>();
            hmEntry.put("content", content);

            Set<Map.Entry<String, String>> set = hmEntry.entrySet();
            for (Map.Entry<String, String> me : set) {
                params.add(me);
            }

            restBatch.setParams(params);

            PostCommentRESTTask task = new PostCommentRESTTask(this, progressSpinner);

            // The reload after a successful post comes through onPostCommentFinished.
            task.execute(restBatch);
            // The event is tracked right after the task starts, whatever its outcome.
            Utilities.getAnalyticsTracker(getApplicationContext()).trackEvent("Write", "Comment on Scrap", "Updates Activity");
        } catch (OrkutAdapterException e) {
            e.printStackTrace();
        }
    }
}
