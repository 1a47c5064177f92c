package com.google.orkut.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.Harness;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.oauth.OAuthProblemException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client library through the app's adapter against the stand-in server, signed in as Alice:
 * a JSON-RPC batch, the REST verbs, and HTTP errors as the callers see them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLibraryTest {
  private OrkutAdapter adapter;

  @Before
  public void signIn() throws Exception {
    Harness.setUp("alice@gmail.com");
    adapter = OrkutAdapterFactory.getOrkutAdapter();
  }

  @Test
  public void rpcBatchRepliesAreMatchedByIdAndParsed() throws Exception {
    BatchTransaction batch = adapter.newBatch();
    GetProfileTx me = ProfileTxFactory.getProfileOf("@me").alsoGetName().alsoGetStatus();
    GetFriendTx friends = FriendTxFactory.getFriendsOf("@me").alsoGetName().setCount();
    GetProfileTx unknown = ProfileTxFactory.getProfileOf("999");
    batch.add(me);
    batch.add(friends);
    batch.add(unknown);
    // An expired token: the server answers 401, the adapter fetches a fresh one and sends again.
    Utilities.setCachedAccessToken("expired");
    background(() -> adapter.submitBatch(batch));

    assertTrue(batch.httpResult.success);
    assertEquals("101", me.getProfile().getId());
    assertEquals("Alice Silva", me.getProfile().getDisplayName());
    assertEquals("Learning Android", me.getProfile().getStatus());
    assertEquals(3, friends.getFriendsCount());
    assertEquals("102", friends.getFriend(0).getId());
    assertEquals("Bob", friends.getFriend(0).getGivenName());
    assertEquals("Dave Costa", friends.getFriend(2).getDisplayName());
    // The two people.get calls share an id; each gets its own reply, the unknown person an error.
    assertFalse(me.hasError());
    assertTrue(unknown.hasError());
    assertEquals(404, ((org.json.me.JSONObject) unknown.getError()).optInt("code"));
    assertTrue(batch.hasErrors());

    // A transaction the reply leaves out is marked as failed, the others are not.
    BatchTransaction partial = adapter.newBatch();
    GetProfileTx left = ProfileTxFactory.getProfileOf("@me");
    GetFriendTx answered = FriendTxFactory.getFriendsOf("@me");
    partial.add(left);
    partial.add(answered);
    partial.setResponse("[{\"id\":\"f.g\",\"data\":{\"list\":[]}}]");
    assertTrue(left.hasError());
    assertFalse(answered.hasError());
  }

  @Test
  public void restVerbsReachTheServerAndRepliesAreRead() throws Exception {
    assertEquals("[6, 4]", counters());

    String posted = rest(CommentsRestTxFactory.postCommentOnActivity("s1"),
        "{\"content\":\"Nice &amp; warm\"}");
    JSONObject comment = new JSONObject(posted);
    assertEquals("101", comment.getJSONObject("actor").getString("id"));
    assertEquals("Nice &amp; warm", comment.getString("content"));
    JSONArray thread = comments("s1");
    assertEquals(3, thread.length());
    assertEquals(comment.getString("id"), thread.getJSONObject(2).getString("id"));

    assertEquals("{\"delete\":\"delete\"}",
        rest(CommentsRestTxFactory.deleteCommentById(comment.getString("id")), null));
    assertEquals(2, comments("s1").length());

    String hidden = rest(ScrapsRestTxFactory.updateScrapVisibility("s2"),
        "{\"visibility\":\"hidden\"}");
    assertEquals("hidden", new JSONObject(hidden).getString("visibility"));
    assertEquals("[5, 4]", counters());
  }

  @Test
  public void httpErrorsAreThrownByGetResponseWithTheirStatus() throws Exception {
    OAuthProblemException missing = assertThrows(OAuthProblemException.class,
        () -> rest(CountersRestTxFactory.getCountersOf("999"), null));
    assertEquals(404, missing.getHttpStatusCode());

    // A device account whose token the server does not know: refused after the one retry.
    Harness.addAccount("mallory@gmail.com", "tok-unknown");
    Utilities.setAccountName("mallory@gmail.com");
    Utilities.setCachedAccessToken(null);
    OAuthProblemException refused = assertThrows(OAuthProblemException.class,
        () -> rest(CountersRestTxFactory.getSelfCounters(), null));
    assertEquals(401, refused.getHttpStatusCode());
  }

  /** Alice's scraps and photos counters, e.g. "[6, 4]". */
  private String counters() throws Exception {
    JSONArray items = new JSONObject(rest(CountersRestTxFactory.getSelfCounters(), null))
        .getJSONArray("items");
    int[] totals = new int[2];
    for (int i = 0; i < items.length(); i++) {
      int at = List.of("scraps", "photos").indexOf(items.getJSONObject(i).getString("name"));
      if (at >= 0) {
        totals[at] = items.getJSONObject(i).getInt("total");
      }
    }
    return Arrays.toString(totals);
  }

  private JSONArray comments(String activityId) throws Exception {
    return new JSONObject(rest(CommentsRestTxFactory.getCommentsForActivity(activityId), null))
        .getJSONArray("items");
  }

  /** Sends one REST call as the app does (content: the body of a POST or PUT); its reply. */
  private String rest(RESTTransaction tx, String content) throws Exception {
    BatchRESTTransaction batch = adapter.newRESTBatch();
    batch.add(tx);
    if (content != null) {
      batch.setParams(List.of(Map.entry("content", content)));
    }
    background(() -> adapter.submitRESTBatch(batch));
    return batch.getResponse();
  }

  /** Runs the call on a background thread, as the app's tasks do, and waits for it. */
  private static void background(Runnable call) throws Exception {
    FutureTask<Void> task = new FutureTask<Void>(call, null);
    new Thread(task).start();
    task.get(30, TimeUnit.SECONDS);
  }
}
