/*
 * Shows the messages of one community topic as a paged list, newest page first by default, with a
 * toggle to read from the first page forward. getMessages picks a page token and size for an
 * Action, looks the page up through the community-messages cache, and on a fresh response stores
 * the paging tokens in fields and intent extras before showMessages adds the page to the list.
 * showMessages keeps the topic message as row 0 and either appends or prepends pages depending on
 * isGoingForward. Replies come back from CommunityMessageActivity and are posted in a background
 * task; posting and deleting both evict the topic's cache entry and reload through refresh.
 */
package com.prilero.android.orkutdroid;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityMessagesTxFactory;
import com.google.orkut.client.api.GetCommunityMessagesTx;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.RESTCommunityMessagesAdapter;
import com.prilero.android.orkutdroid.model.CommunityTopic;
import com.prilero.android.orkutdroid.model.RestCommunityMessages;
import com.prilero.android.orkutdroid.model.RestCommunityMessages.CommunityMessageBase;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.Utilities;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityMessagesActivity extends BaseCommunityActivity {

  /**
   * Vertical offset passed to setSelectionFromTop when the list is repositioned after a page is
   * added, so the kept row sits slightly off its old place.
   */
  private static int LOAD_DESLOC = 50;
  /**
   * Paging tokens from the latest fresh response; while a field is null its getter falls back to
   * the intent extra of the same name.
   */
  private String nextPageToken = null;
  private String prevPageToken = null;
  private String lastPageToken = null;
  
  /**
   * True reads from the first page and appends pages at the end; false starts at the last page and
   * prepends older pages.
   */
  private boolean isGoingForward = true;

  private ListView communityMessagesListView;
  private CommunityTopic topic;
  private RestCommunityMessages.CommunityMessageBase topicMessage;
  /**
   * Set on every non-empty refresh and cleared once the anchor reply is in the adapter; while set,
   * getPreviousText can offer "load older" on the topic row.
   */
  private boolean footerOnTopicMessage;
  /**
   * Id of the first reply after the topic, used as that anchor; empty when the first page holds
   * only the topic.
   */
  private String secondMessageId;
  /**
   * Footer action chosen by the latest getPreviousText call that returned text.
   */
  private Action previousAction;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.community_messages_activity);

    // Set before setInvertIcon so the icon and the first load both use the newest-first direction.
    isGoingForward = false;

    findViewById(R.id.logoImageView).setVisibility(View.GONE);
    View invertHolder = findViewById(R.id.invertHolder);
    invertHolder.setVisibility(View.VISIBLE);
    setInvertIcon();
    invertHolder.setOnClickListener(invertOrderClick);

    Intent intent = getIntent();
    String topicTitle = getTopic().getTitle();
    if (!Utilities.isNullOrEmpty(topicTitle)) {
      TextView topicTextView = (TextView) findViewById(R.id.titleTextView);
      topicTextView.setText(topicTitle);
      topicTextView.setVisibility(View.VISIBLE);
    }

    Button replyMessageButton = (Button) findViewById(R.id.messageReply);
    // The reply button is wired only when the caller passed topicCanReply as true; otherwise it is
    // hidden.
    boolean canReply = intent.getBooleanExtra("topicCanReply", false);
    if (canReply) {
      replyMessageButton.setOnClickListener(replyMsgClick);
    } else {
      replyMessageButton.setVisibility(View.GONE);
    }

    getMessages(Action.REFRESH);
  }
  
  private void setInvertIcon() {
    ImageView invertView = (ImageView) findViewById(R.id.invertView);
    invertView.setImageResource(isGoingForward ? R.drawable.last : R.drawable.first);
  }
  
  public enum Action {
    REFRESH, LOAD_PREVIOUS, LOAD_NEXT, LOAD_LAST, LOAD_NEW;
  }

  public final void getMessages(final Action action) {
    getSpinner().setVisibility(View.VISIBLE);

    String pageToken = null;
    // Default size for every paging action; REFRESH leaves the token null so the first page is
    // requested.
    String pageSize = "15";
    switch (action) {
    case REFRESH:
      // Forward refresh loads the first 15 messages directly.
      if (isGoingForward) {
        pageSize = "15";
      } else {
        pageToken = null;
        pageSize = "2"; // first request brings last page token
      }
      break;
    case LOAD_PREVIOUS:
      pageToken = getPrevPageToken();
      break;
    case LOAD_NEXT:
      pageToken = getNextPageToken();
      break;
    case LOAD_NEW:
      // Evicts the entry under "commId topicId", then falls through to LOAD_LAST with no break, so
      // the last page is requested again.
      OrkutdroidCacheManager.getCommunityMessagesCache().evict(getCommId() + " " + getTopic().getId());
    case LOAD_LAST:
      // The last-page token may only exist in the intent, filled by an earlier response.
      if (lastPageToken == null) {
        lastPageToken = getIntent().getStringExtra(OrkutApplicationConstants.LAST_PAGE_TOKEN);
      }
      pageToken = lastPageToken;
      break;
    }

    // Key is "commId topicId size" plus the token when there is one, e.g. community 123, topic t9,
    // size 15, token abc gives "123 t9 15 abc"; a null or empty token is left off.
    String cacheKey = getCommId() + " " + getTopic().getId() + " " + pageSize;
    if (!Utilities.isNullOrEmpty(pageToken)) {
      cacheKey += " " + pageToken;
    }
    OrkutdroidCacheManager.getCommunityMessagesCache().get(cacheKey,
        new OrkutdroidCallback<String>(this, getSpinner()) {
          @Override public void onSuccess(String response, boolean cached) {
            // A cached hit goes straight to the base callback; tokens and the list are not updated
            // here.
            if (cached) {
              super.onSuccess(response, cached);
            } else {
              try {
                RestCommunityMessages communityMessages = new RestCommunityMessages(response);
                // A response whose string form is exactly {"delete":"delete"} is handed to the
                // base callback without touching tokens or the list.
                if (communityMessages.toString().contentEquals("{\"delete\":\"delete\"}")) {
                  super.onSuccess(response, cached);
                  return;
                }

                // Tokens are mirrored into the intent so the getters' fallback reads the latest
                // values.
                nextPageToken = communityMessages.getNextPageToken();
                prevPageToken = communityMessages.getPrevPageToken();
                lastPageToken = communityMessages.getLastPageToken();
                
                getIntent().putExtra(OrkutApplicationConstants.NEXT_PAGE_TOKEN, nextPageToken);
                getIntent().putExtra(OrkutApplicationConstants.PREV_PAGE_TOKEN, prevPageToken);
                getIntent().putExtra(OrkutApplicationConstants.LAST_PAGE_TOKEN, lastPageToken);
                
                showMessages(action, communityMessages.getCommunityMessages());
                super.onSuccess(response, cached);
              } catch (Exception ex) {
                ex.printStackTrace();
                onFailure(ex, cached);
              }
            }
          }
        });
  }

  /**
   * Merges one page into the list according to the action and direction, recursing into
   * getMessages for the chained last-page load and for retries on empty pages.
   */
  private void showMessages(Action action, List<RestCommunityMessages.CommunityMessageBase> messagesInPage) {
    // A refresh starts a new adapter: the list may hold the "No replies yet." one.
    RESTCommunityMessagesAdapter communityMessagesAdapter = action == Action.REFRESH ? null
        : (RESTCommunityMessagesAdapter) getCommunityMessagesListView().getAdapter();

    if (action == Action.REFRESH) {
      communityMessagesAdapter = null;
      getCommunityMessagesListView().setAdapter(null);
      // With no messages the list gets a single "no replies" row instead of a message adapter.
      if (messagesInPage == null) {
        String[] data = new String[] { getString(R.string.no_replies) };
        getCommunityMessagesListView().setAdapter(
            new ArrayAdapter<String>(CommunityMessagesActivity.this, R.layout.listitem,
                                     data));
        return;
      }
      footerOnTopicMessage = true;
      // If the page begins with the topic itself, that message is the topic row and the next item
      // is the anchor; otherwise the page begins with a reply, which becomes the anchor, and the
      // topic row is built from the CommunityTopic fields.
      CommunityMessageBase firstMessage = messagesInPage.get(0);
      if (getTopic().getId().equals(firstMessage.getId())) {
        topicMessage = firstMessage;
        secondMessageId = messagesInPage.size() > 1 ? messagesInPage.get(1).getId() : "";
      } else {
        topicMessage = firstMessage;
        secondMessageId = firstMessage.getId();
        topicMessage = new CommunityMessageBase()
            .setId(getTopic()
            .getId())
            .setAuthor(getTopic().getAuthor())
            .setSubject(getTopic().getTitle())
            .setBody(getTopic().getBody());
      }
      // Stored in the intent so getTopicMessage and the anchor check can recover them if the
      // fields are null.
      getIntent().putExtra("topic message", topicMessage);
      getIntent().putExtra("topic 2nd message", secondMessageId);

      // A newest-first refresh only fetched two messages to learn the topic row and last-page
      // token; it now loads the last page, which is shown instead of this one.
      if (!isGoingForward) {
        getMessages(Action.LOAD_LAST);
        return;
      }
    } else if (messagesInPage == null) {
      // An empty page on a paging action repeats that action only while its token is present; any
      // other empty page ends here.
      if (action == Action.LOAD_PREVIOUS && getPrevPageToken() != null) {
        getMessages(action);
      } else if (action == Action.LOAD_NEXT && getNextPageToken() != null) {
        getMessages(action);
      }
      return;
    }

    // A new adapter always starts with the topic message, so list positions of replies are shifted
    // by one.
    if (communityMessagesAdapter == null) {
      communityMessagesAdapter =
          new RESTCommunityMessagesAdapter(CommunityMessagesActivity.this, R.id.authorNameTextView,
                                           new ArrayList<RestCommunityMessages.CommunityMessageBase>());
      getCommunityMessagesListView().setAdapter(communityMessagesAdapter);

      // Add topic message
      List<RestCommunityMessages.CommunityMessageBase> topicList =
          Arrays.asList(new RestCommunityMessages.CommunityMessageBase[] { getTopicMessage() });
      communityMessagesAdapter.addCommunityMessagesOnEnd(topicList);
    }

    List<RestCommunityMessages.CommunityMessageBase> filteredMessagesInPage =
        communityMessagesAdapter.filterCommunityMessages(messagesInPage);
    int size = filteredMessagesInPage.size();
    // When the adapter's filter keeps nothing, the list stays as it is.
    if (size == 0) {
      return;
    }
    if (action == Action.LOAD_NEW) {
      // If the filter kept every message of a LOAD_NEW page, the list is rebuilt as topic plus
      // that page and scrolled to row 1; otherwise only the kept messages are appended.
      if (size == messagesInPage.size()) {
        communityMessagesAdapter.clearCommunityMessages();
        // Add topic message
        List<RestCommunityMessages.CommunityMessageBase> topicList =
            Arrays.asList(new RestCommunityMessages.CommunityMessageBase[] { getTopicMessage() });
        communityMessagesAdapter.addCommunityMessagesOnEnd(topicList);

        communityMessagesAdapter.addCommunityMessagesOnEnd(messagesInPage);
        communityMessagesAdapter.notifyDataSetChanged();
        View view = getCommunityMessagesListView().getChildAt(1);
        int top = view == null ? 0 : view.getTop();
        getCommunityMessagesListView().setSelectionFromTop(1, top);
      } else {
        addAtBottom(communityMessagesAdapter, filteredMessagesInPage);
      }
    } else {
      if (isGoingForward) {
        addAtBottom(communityMessagesAdapter, filteredMessagesInPage);
      } else {
        // Prepended rows take positions 1 to n behind the topic row, so selecting n + 1 keeps the
        // previously first reply in view, e.g. 15 new rows select position 16, offset by
        // LOAD_DESLOC.
        communityMessagesAdapter.addCommunityMessagesOnBegin(filteredMessagesInPage);
        communityMessagesAdapter.notifyDataSetChanged();
        View view = getCommunityMessagesListView().getChildAt(1);
        int top = view == null ? 0 : view.getTop();
        getCommunityMessagesListView().setSelectionFromTop(filteredMessagesInPage.size() + 1, top
            + LOAD_DESLOC);
        // The last page is the first view of a newest-first read, so it is shown from the top.
        if (action == Action.LOAD_LAST) {
          getCommunityMessagesListView().setSelection(0);
        }
      }
    }

    // change topic message for other that is part of the list, 
    // the anchor is the 2nd message since the topic comes
    // with only title and body
    if (footerOnTopicMessage) {
      // The field is null when the activity was restored without it; the intent extra written on
      // refresh is used.
      if (secondMessageId == null) {
        secondMessageId = getIntent().getStringExtra("topic 2nd message");
      }
      // Redraws the list so the topic row drops its "load older" footer once the anchor is
      // present.
      if (communityMessagesAdapter.hasMessageId(secondMessageId)) {
        footerOnTopicMessage = false;
        communityMessagesAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Appends a page and, only if the last row was visible before the add, keeps that row on screen.
   */
  private void addAtBottom(RESTCommunityMessagesAdapter communityMessagesAdapter,
      List<CommunityMessageBase> filteredMessagesInPage) {

    // Both values are read before adding; e.g. count 16 and last visible 15 means the user was at
    // the bottom, so row 15 stays in view raised by LOAD_DESLOC.
    int position = getCommunityMessagesListView().getLastVisiblePosition();
    int count = getCommunityMessagesListView().getCount();

    communityMessagesAdapter.addCommunityMessagesOnEnd(filteredMessagesInPage);
    communityMessagesAdapter.notifyDataSetChanged();

    if (position == count - 1) {
      int children = getCommunityMessagesListView().getChildCount();
      View view = getCommunityMessagesListView().getChildAt(children - 1);
      int top = view == null ? 0 : view.getTop();
      getCommunityMessagesListView().setSelectionFromTop(position, top - LOAD_DESLOC);
    }
  }

  private ListView getCommunityMessagesListView() {
    if (communityMessagesListView == null) {
      communityMessagesListView = (ListView) findViewById(R.id.communityMessagesListView);
    }

    return communityMessagesListView;
  }
  
  /**
   * Lazily read from the "topic" intent extra, which onCreate requires to be present.
   */
  private CommunityTopic getTopic() {
    if (topic == null) {
      topic = (CommunityTopic) getIntent().getSerializableExtra("topic");
    }
    return topic;
  }

  @Override protected final String getTopicId() {
    return getTopic().getId();
  }

  private RestCommunityMessages.CommunityMessageBase getTopicMessage() {
    if (topicMessage == null) {
      topicMessage =
          (RestCommunityMessages.CommunityMessageBase) getIntent().getSerializableExtra("topic message");
    }
    return topicMessage;
  }

  @Override protected final int getHelpSiteCode() {
    return 7;
  }
  
  /**
   * Drops the cached entry for the topic before reloading, so posts and deletes show up.
   */
  @Override protected final void refresh() {
    OrkutdroidCacheManager.getCommunityMessagesCache().evict(getCommId() + " " + getTopic().getId());
    getMessages(Action.REFRESH);
  }

  /**
   * Opens the reply editor; its result is handled in onActivityResult.
   */
  private final android.view.View.OnClickListener replyMsgClick = new android.view.View.OnClickListener() {
    @Override public void onClick(View view) {
      Intent intent = new Intent(CommunityMessagesActivity.this, CommunityMessageActivity.class);
      intent.putExtra("messageType", CommunityMessageActivity.MessageType.MESSAGE);
      startActivityForResult(intent, CommunityMessageActivity.MessageType.MESSAGE.code);
    }
  };
  
  /**
   * Flips the reading direction and reloads from scratch, since the list built for the other
   * direction cannot be reused.
   */
  private final android.view.View.OnClickListener invertOrderClick =
      new android.view.View.OnClickListener() {

    @Override public void onClick(View v) {
      isGoingForward = !isGoingForward;
      setInvertIcon();
      getMessages(Action.REFRESH);
    }
  };

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any request code with RESULT_OK is treated as a finished reply carrying title and body
    // extras.
    if (resultCode == Activity.RESULT_OK) {
      final String subject = data.getStringExtra("title");
      final String body = data.getStringExtra("body");
      
      getSpinner().setVisibility(View.VISIBLE);
      new AsyncTask() {
        @Override protected Object doInBackground(Object... args) {
          OrkutAdapterFactory.getOrkutAdapter().getCommunityMessagesTF();
          GetCommunityMessagesTx tx =
              CommunityMessagesTxFactory.insertCommunityMessage(getCommId(), getTopicId());
          HashMap<String, String> params = new HashMap<String, String>();

          // Both strings are escaped by JSONObject.quote, e.g. subject Hi and body a"b give
          // {"subject":"Hi", "body":"a\"b"}.
          String content = "{\"subject\":" + JSONObject.quote(subject) + ", \"body\":"
              + JSONObject.quote(body) + "}";
          params.put("content", content);

          BatchRESTTransaction brtx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
          brtx.add(tx);
          // The batch takes its parameters as a list of entries, so the map's entry set is copied
          // into one.
          brtx.setParams(new ArrayList<Map.Entry<String, String>>(params.entrySet()));
          // Any exception while submitting or reading the response makes the task report failure.
          try {
            OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(brtx);
            brtx.getResponse();
          } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
          }

          return Boolean.TRUE;
        }

        @Override protected void onPostExecute(Object result) {
          // Only a submitted post is reported as posted, sets result 1001 and reloads, here on the
          // main thread. A failure is reported as one.
          if (Boolean.TRUE.equals(result)) {
            Toast.makeText(CommunityMessagesActivity.this, R.string.message_posted,
                Toast.LENGTH_SHORT).show();
            setResult(1001);
            refresh();
          } else {
            Toast.makeText(CommunityMessagesActivity.this, R.string.connection_error,
                Toast.LENGTH_LONG).show();
          }
          getSpinner().setVisibility(View.GONE);
        }
      }.execute();
    } 
  }


  /**
   * Deletes one message and, on success, sets result 1001 and reloads; this runs on the calling
   * thread and failures are only printed.
   */
  public final void deleteMessage(String messageId) {
    OrkutAdapterFactory.getOrkutAdapter().getCommunityMessagesTF();
    GetCommunityMessagesTx tx =
        CommunityMessagesTxFactory.deleteCommunityMessage(getCommId(),
            getTopic().getId(), messageId);
    BatchRESTTransaction brtx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
    brtx.add(tx);
    getSpinner().setVisibility(View.VISIBLE);
    try {
      OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(brtx);
      brtx.getResponse();
      setResult(1001);
      refresh();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The spinner is hidden whether or not the delete succeeded.
      getSpinner().setVisibility(View.GONE);
    }
  }

  public final Action getPreviousAction() {
    return previousAction;
  }

  /**
   * Requires a non-null messageId; equality with the topic id marks the topic row.
   */
  public final boolean isTopicMessage(String messageId) {
    return messageId.equals(getTopic().getId());
  }

  /**
   * Returns the footer text for a row, or null for none, and records the matching action in
   * previousAction. The last row offers the next 15 replies when reading forward with a next
   * token, and a refresh otherwise. Any other row gets text only when reading newest first, while
   * the topic row still carries the "load older" footer. A null return leaves previousAction
   * unchanged.
   */
  public final String getPreviousText(String messageId, boolean lastMessage) {
    String text = null;
    if (lastMessage) {
      if (isGoingForward && !Utilities.isNullOrEmpty(getNextPageToken())) {
        previousAction = Action.LOAD_NEXT;
        text = getString(R.string.load_next_replies, "15");
      } else {
        previousAction = Action.LOAD_NEW;
        text = getString(R.string.refresh);
      }
    } else if (!isGoingForward && footerOnTopicMessage && messageId.equals(getTopic().getId())) {
      previousAction = Action.LOAD_PREVIOUS;
      text = getString(R.string.load_older_replies, "15");
    }

    return text;
  }

  /**
   * Falls back to the intent extra written by getMessages when the field is still null.
   */
  private String getNextPageToken() {
    if (nextPageToken == null) {
      nextPageToken = getIntent().getStringExtra(OrkutApplicationConstants.NEXT_PAGE_TOKEN);
    }
    return nextPageToken;
  }

  /**
   * Same fallback as getNextPageToken, for the previous-page token.
   */
  private String getPrevPageToken() {
    if (prevPageToken == null) {
      prevPageToken = getIntent().getStringExtra(OrkutApplicationConstants.PREV_PAGE_TOKEN);
    }
    return prevPageToken;
  }

}
