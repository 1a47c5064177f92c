/*
 * Shows the scraps on a profile as a paged list and lets the user delete, hide or leave a scrap
 * and comment on one. getRESTScraps loads the first page through the scraps cache, keyed by the
 * profile user id. It builds a RESTScrapsAdapter and stores the next-page token in the activity's
 * own intent. The load-more footer's listener reads that token, fetches the next page under a
 * "userId token" key and appends its rows to the same adapter. Each write action (delete, leave,
 * hide, comment) builds a one-transaction REST batch and passes it to a task together with the
 * progress spinner, while refresh evicts the first-page entry and reloads.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.ActivityRestTxFactory;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommentsRestTxFactory;
import com.google.orkut.client.api.GetScrapsRestTx;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.client.api.ScrapsRestTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.DeleteScrapRESTTask;
import com.prilero.android.orkutdroid.adapter.HideScrapRESTTask;
import com.prilero.android.orkutdroid.adapter.LeaveScrapRESTTask;
import com.prilero.android.orkutdroid.adapter.PostCommentRESTTask;
import com.prilero.android.orkutdroid.adapter.RESTScrapsAdapter;
import com.prilero.android.orkutdroid.model.RestScraps;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity to display a user's scraps.
 */
public class ScrapsActivity extends BaseProfileActivity implements
        ICommentsActivity, IScrapsActivity {

    /**
     * Holds the most recently created delete or hide/leave dialog. The button listeners close the
     * dialog through this field, not through their own dialog argument, so each new dialog
     * replaces what they act on.
     */
    private AlertDialog scrapDialog;

    /**
     * The listview used to display the user's scraps
     */
    private ListView scrapsListView;

    /**
     * Listener for the load-more footer. It is passed to buildFooter again whenever a later page
     * still has a token, so this one listener serves every page after the first.
     */
    private final View.OnClickListener moreScrapsClick = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            Callback<String> moreScrapsCallback = new OrkutdroidCallback(
                    ScrapsActivity.this, getProgressSpinner()) {
                @Override
                public final void onSuccess(Object response, boolean isCached) {
                    String scrapsRestResponse = (String)response;
                    // A cached response leaves the list untouched and goes straight to the base
                    // success handling.
                    if (isCached) {
                        super.onSuccess(scrapsRestResponse, isCached);
                    } else {

                        try {
                            final RestScraps scraps = new RestScraps(
                                    scrapsRestResponse);
                            // The new token overwrites the previous one in the intent before the
                            // footer check below reads it. On the last page an empty or missing
                            // token therefore removes the footer.
                            getIntent().putExtra(
                                    OrkutApplicationConstants.NEXT_PAGE_TOKEN,
                                    scraps.getNextPageToken());
                            // Rows are appended only when the parsed page is not the literal
                            // {"delete":"delete"} object. For that object the list stays as it is
                            // and only the base success handling runs.
                            if (scraps.toString().contentEquals(
                                    "{\"delete\":\"delete\"}") == false) {
                                ListAdapter adapter = getScrapsListView()
                                        .getAdapter();
                                // A ListView with header or footer views wraps the adapter it is
                                // given, so the RESTScrapsAdapter set by getRESTScraps must be
                                // unwrapped first.
                                if (adapter instanceof WrapperListAdapter) {
                                    adapter = ((WrapperListAdapter)adapter)
                                            .getWrappedAdapter();
                                }
                                // The cast holds because a footer carrying this listener is only
                                // ever added alongside a RESTScrapsAdapter, never with the
                                // ArrayAdapter used for empty results.
                                RESTScrapsAdapter scrapsAdapter = (RESTScrapsAdapter)adapter;
                                // New scraps go after the rows already shown, and
                                // notifyDataSetChanged makes the list redraw to include them.
                                scrapsAdapter.addScraps(scraps.getScraps());
                                scrapsAdapter.notifyDataSetChanged();
                                View footer = getScrapsListView()
                                        .findViewWithTag("footer");
                                // Keeps the footer in step with the token. With no token, an
                                // existing footer is removed. With a token, a footer is added only
                                // if no view tagged "footer" exists, so repeated pages never stack
                                // duplicate footers.
                                if (Utilities
                                        .isNullOrEmpty(getIntent()
                                                .getStringExtra(
                                                        OrkutApplicationConstants.NEXT_PAGE_TOKEN))) {
                                    if (footer != null) {
                                        getScrapsListView().removeFooterView(
                                                footer);
                                    }
                                } else {
                                    if (footer == null) {
                                        getScrapsListView()
                                                .addFooterView(
                                                        buildFooter(
                                                                R.string.load_more_scraps,
                                                                moreScrapsClick));
                                    }
                                }
                            }
                            // Runs only after the list changes above, so base handling sees the
                            // updated list.
                            super.onSuccess(scrapsRestResponse, isCached);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or adapter error goes to onFailure with the same cached
                            // flag instead of reaching the click handler.
                            onFailure(e, isCached);
                        }
                    }
                }
            };
            // The spinner is shown before the lookup starts, so it is visible even if the cache
            // answers at once.
            getProgressSpinner().setVisibility(View.VISIBLE);
            // The key joins the profile user id and the stored token with a space. For example,
            // user 42 with token abc is looked up as "42 abc", which differs from the bare-id
            // first-page key that refresh evicts.
            OrkutdroidCacheManager.getScrapsCache().get(
                    getProfileUserId()
                            + " "
                            + getIntent().getStringExtra(
                                    OrkutApplicationConstants.NEXT_PAGE_TOKEN),
                    moreScrapsCallback);
        }
    };

    /**
     * Finds the list view on first use and keeps it in the field for every later call.
     */
    private ListView getScrapsListView() {
        if (scrapsListView == null) {
            scrapsListView = (ListView)findViewById(R.id.scrapsListView);

        }
        return scrapsListView;
    }

    /**
     * Create a dialog shown when a user chooses to delete or leave one of the scraps
     */
    @Override
    public final void createDeleteDialog(final String activityId,
            final boolean canDeleteScrap) {
        // The positive button either deletes the whole scrap activity, when canDeleteScrap is
        // true, or removes only the signed-in user from it. Either way a one-transaction batch
        // runs on a task that receives the progress spinner.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.confirm_delete_comment);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (canDeleteScrap) {
                    getProgressSpinner().setVisibility(View.VISIBLE);
                    try {
                        // If the batch cannot be built, the exception is only printed and no
                        // request or analytics event follows.
                        BatchRESTTransaction btx = OrkutAdapterFactory
                                .getOrkutAdapter().newRESTBatch();
                        OrkutAdapterFactory.getOrkutAdapter()
                                .getActivityRestTF();

                        btx.add(ActivityRestTxFactory.deleteActivityById(activityId));

                        DeleteScrapRESTTask delete = new DeleteScrapRESTTask(
                                ScrapsActivity.this, getProgressSpinner());
                        // The task runs asynchronously, so the analytics event below is recorded
                        // once the request starts, not once it succeeds.
                        delete.execute(btx);

                        Utilities.getAnalyticsTracker(getApplicationContext())
                                .trackEvent("Write", "Delete Scrap", "Scrap Activity");
                    } catch (OrkutAdapterException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        BatchRESTTransaction btx = OrkutAdapterFactory
                                .getOrkutAdapter().newRESTBatch();
                        OrkutAdapterFactory.getOrkutAdapter()
                                .getScrapsRestTF();

                        // Passes the scrap id and the signed-in user's id, so only that user is
                        // taken off the scrap.
                        btx.add(ScrapsRestTxFactory.removeUserFromScrap(
                                activityId, Utilities.getSelfUserId()));

                        LeaveScrapRESTTask leave = new LeaveScrapRESTTask(
                                ScrapsActivity.this, getProgressSpinner());
                        leave.execute(btx);

                        Utilities.getAnalyticsTracker(getApplicationContext())
                                .trackEvent("Write", "Leave Scrap", "Scrap Activity");
                    } catch (OrkutAdapterException e) {
                        e.printStackTrace();
                    }
                    scrapDialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Cancels through the stored field, which at this point refers to the dialog
                // created just below.
                scrapDialog.cancel();
            }
        });
        scrapDialog = builder.create();
        scrapDialog.getWindow().setLayout(-20, -60);
        scrapDialog.show();
    }

    /**
     * Create a dialog for hiding or leaving scrap
     */
    @Override
    public final void createHideLeaveDialog(final String activityId) {
        // Builds a dialog whose custom inflated view holds the hide and leave buttons. Those
        // clicks are plain view callbacks, not dialog button callbacks, so each one closes the
        // dialog itself through scrapDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.hide_leave_dialog,
                (ViewGroup)findViewById(R.layout.scraps_activity));

        builder.setView(view);
        Button hideButton = (Button)view.findViewById(R.id.hideButton);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    BatchRESTTransaction btx = OrkutAdapterFactory
                            .getOrkutAdapter().newRESTBatch();
                    OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();

                    GetScrapsRestTx tx = ScrapsRestTxFactory
                            .updateScrapVisibility(activityId);

                    List<Map.Entry<String, String>> paramsList = new ArrayList<Map.Entry<String, String>>();
                    // The hide request sends a parameter named content whose value is the JSON
                    // {"visibility":"hidden"}. The loop copies the map's single entry into the
                    // entry list the batch takes.
                    String postParams = "{\"visibility\":\"hidden\"}";
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("content", postParams);
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        paramsList.add(entry);
                    }
                    btx.setParams(paramsList);
                    btx.add(tx);

                    HideScrapRESTTask hide = new HideScrapRESTTask(ScrapsActivity.this,
                            getProgressSpinner());
                    hide.execute(btx);

                    Utilities.getAnalyticsTracker(getApplicationContext())
                            .trackEvent("Write", "Hide Scrap", "Scrap Activity");
                } catch (OrkutAdapterException e) {
                    e.printStackTrace();
                }
                // Dismisses the dialog whether or not the batch could be built.
                scrapDialog.dismiss();
            }
        });

        Button leaveButton = (Button)view.findViewById(R.id.leaveButton);
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    BatchRESTTransaction btx = OrkutAdapterFactory
                            .getOrkutAdapter().newRESTBatch();
                    OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();

                    // Sends the same leave request as the delete dialog's non-delete branch,
                    // removing only the signed-in user.
                    btx.add(ScrapsRestTxFactory.removeUserFromScrap(activityId,
                            Utilities.getSelfUserId()));

                    LeaveScrapRESTTask leave = new LeaveScrapRESTTask(
                            ScrapsActivity.this, getProgressSpinner());
                    leave.execute(btx);

                    Utilities.getAnalyticsTracker(getApplicationContext())
                            .trackEvent("Write", "Leave Scrap", "Scrap Activity");
                } catch (OrkutAdapterException e) {
                    e.printStackTrace();
                }
                scrapDialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                scrapDialog.cancel();
            }
        });
        scrapDialog = builder.create();
        scrapDialog.setTitle(R.string.delete_scrap);
        scrapDialog.show();
    }

    @Override
    public final void createScrap(String... userId) {
        // Only the first id is read, so at least one must be passed. The result comes back under
        // the SCRAP request code, which onActivityResult hands to the superclass.
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("messageType", MessageActivity.MessageType.SCRAP);
        intent.putExtra("activityId", userId[0]);

        startActivityForResult(intent, MessageActivity.MessageType.SCRAP.code);
    }

    private void getRESTScraps() {
        // Loads the first page. A non-cached response replaces the whole list with a new adapter,
        // which is how a refresh drops the old rows.
        Callback<String> getScrapsCallback = new OrkutdroidCallback(this, getProgressSpinner()) {
            @Override
            public final void onSuccess(Object response, boolean isCached) {
                String scrapsRestResponse = (String)response;
                if (isCached) {
                    super.onSuccess(scrapsRestResponse, isCached);
                } else {

                    try {
                        final RestScraps scraps = new RestScraps(scrapsRestResponse);
                        // The stored token is what the load-more listener reads on its first
                        // click.
                        getIntent().putExtra(
                                OrkutApplicationConstants.NEXT_PAGE_TOKEN,
                                scraps.getNextPageToken());
                        // This flag sets the adapter's own-scraps mode and also chooses how an
                        // empty result is shown.
                        boolean areMyScraps = Utilities.isSelf(getProfileUserId());
                        int scrapsCount = 0;
                        // A response with no scrap list gives zero scraps.
                        try {
                            scrapsCount = scraps.getScrapsCount();
                        } catch (NullPointerException npe) {
                            scrapsCount = 0;
                        }

                        // Footer changes are made before setAdapter, so the new adapter is applied
                        // with the footer state already settled.
                        if (scrapsCount > 0) {
                            RESTScrapsAdapter adapter = new RESTScrapsAdapter(
                                    ScrapsActivity.this, R.id.friendNameTextView,
                                    scraps.getScraps(), getProfileUserId());
                            adapter.setScrapsActivity(ScrapsActivity.this);
                            adapter.areMyScraps = areMyScraps;
                            View footer = getScrapsListView().findViewWithTag("footer");
                            if (Utilities.isNullOrEmpty(getIntent().getStringExtra(
                                    OrkutApplicationConstants.NEXT_PAGE_TOKEN))) {
                                if (footer != null) {
                                    getScrapsListView().removeFooterView(footer);
                                }
                            } else {
                                if (footer == null) {
                                    getScrapsListView().addFooterView(
                                            buildFooter(R.string.load_more_scraps,
                                                    moreScrapsClick));
                                }
                            }
                            getScrapsListView().setAdapter(adapter);
                        } else {
                            // With zero scraps, another user's profile shows a single
                            // private-scraps row, while the user's own empty profile shows no rows
                            // and no footer.
                            if (areMyScraps == false) {
                                String[] itemList = { getString(R.string.private_scraps) };
                                getScrapsListView().setAdapter(
                                        new ArrayAdapter<String>(ScrapsActivity.this,
                                                R.layout.listitem, itemList));
                            } else {
                                View footer = getScrapsListView().findViewWithTag("footer");
                                if (footer != null) {
                                    getScrapsListView().removeFooterView(footer);
                                }
                                getScrapsListView().setAdapter(
                                        new ArrayAdapter<String>(ScrapsActivity.this,
                                                R.layout.listitem, new String[0]));
                            }
                        }
                        // Base success handling runs on every branch, including both empty-result
                        // displays.
                        super.onSuccess(scrapsRestResponse, isCached);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e, isCached);
                    }
                }
            }
        };
        // Shows the spinner, then looks up the bare profile user id, the same key that refresh
        // evicts.
        getProgressSpinner().setVisibility(View.VISIBLE);
        OrkutdroidCacheManager.getScrapsCache().get(getProfileUserId(), getScrapsCallback);
    }

    @Override
    public final void initPostComment(String activityId) {
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("messageType", MessageActivity.MessageType.COMMENT);
        intent.putExtra("activityId", activityId);

        startActivityForResult(intent, MessageActivity.MessageType.COMMENT.code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a confirmed COMMENT result; any other request code or a cancelled composer
        // goes to the superclass. An OK result must carry "text" and "activityId" extras.
        if (resultCode != RESULT_OK || requestCode != MessageActivity.MessageType.COMMENT.code) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        String comment = data.getStringExtra("text");
        String activityId = data.getStringExtra("activityId");
        try {
            // Newlines are stripped and the text is HTML-encoded, then quoted as a JSON string, so
            // backslashes and other control characters are escaped too.
            comment = comment.replaceAll("\n", "");
            comment = TextUtils.htmlEncode(comment);
            BatchRESTTransaction tx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
            OrkutAdapterFactory.getOrkutAdapter().getCommentsRestTF();
            tx.add(CommentsRestTxFactory.postCommentOnActivity(activityId));

            List<Map.Entry<String, String>> paramsList = new ArrayList<Map.Entry<String, String>>();
            // Example: "a\n<b>" becomes "a<b>" after the replace, then "a&lt;b&gt;" after
            // encoding, giving the body {"content":"a&lt;b&gt;"}.
            String postParams = "{\"content\":" + JSONObject.quote(comment) + "}";
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", postParams);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                paramsList.add(entry);
            }
            tx.setParams(paramsList);

            // After the post, the task's completion reaches onPostCommentFinished, which reloads
            // the list.
            PostCommentRESTTask task = new PostCommentRESTTask(this, getProgressSpinner());
            task.execute(tx);

            Utilities.getAnalyticsTracker(getApplicationContext())
                    .trackEvent("Write", "Comment on Scrap", "Scrap Activity");
        } catch (OrkutAdapterException e) {
            e.printStackTrace();
        }
    }

    /**
     * On activity created set the appropriate layout
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.scraps_activity);

        // From the home screen a title bar is shown and the divider hidden; otherwise the profile
        // header becomes the list's first row.
        if (getIntent().getBooleanExtra("fromHomeScreen", false)) {
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.titleHolder).setVisibility(View.VISIBLE);
        } else {
            // The header is added before any adapter is set, since the fetch starts later in this
            // method.
            getScrapsListView().addHeaderView(buildHeader());
        }

        // When offline only a toast is shown; nothing is fetched and the list stays empty.
        if (Utilities.isOnline(this) == false) {
            Toast.makeText(this, R.string.network_not_available_please_check_your_settings_,
                    Toast.LENGTH_LONG).show();
        } else {
            getRESTScraps();
        }
    }

    @Override
    public final void onPostCommentFinished() {
        refresh();
    }

    @Override
    public final void refreshScraps() {
        refresh();
    }

    @Override
    protected final void refresh() {
        super.refresh();
        // Only the first-page entry is evicted; pages fetched through the footer keep their
        // "userId token" entries. Evicting before getRESTScraps keeps the reload from receiving
        // the old first page from the cache.
        OrkutdroidCacheManager.getScrapsCache().evict(getProfileUserId());
        getRESTScraps();
    }

    @Override
    protected final int getHelpSiteCode() {
        return 5;
    }
}
