/*
 * Exercises the client library through the app's adapter under Robolectric, after Harness prepares
 * a signed-in account. One test sends a three-call JSON-RPC batch with an expired cached token and
 * checks the parsed replies and the errors of each call. It also checks that a call left out of a
 * reply is marked failed. The other test checks that REST failures come out of getResponse as
 * OAuthProblemException carrying the HTTP status. Sends run on a separate thread through
 * background, as in the app.
 */
package com.google.orkut.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.Harness;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.oauth.OAuthProblemException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client library through the app's adapter against the stand-in server, signed in as Alice:
 * a JSON-RPC batch and HTTP errors as the callers see them (the job tests cover the REST verbs).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLibraryTest {
  private OrkutAdapter adapter;

  @Before
  public void signIn() throws Exception {
    // Runs before each test, so every test starts signed in with a fresh adapter.
    Harness.setUp("alice@gmail.com");
    adapter = OrkutAdapterFactory.getOrkutAdapter();
  }

  @Test
  public void rpcBatchRepliesAreMatchedByIdAndParsed() throws Exception {
    BatchTransaction batch = adapter.newBatch();
    GetProfileTx me = ProfileTxFactory.getProfileOf("@me");
    GetFriendTx friends = FriendTxFactory.getFriendsOf("@me").alsoGetName().setCount();
    GetProfileTx unknown = ProfileTxFactory.getProfileOf("999");
    batch.add(me);
    batch.add(friends);
    batch.add(unknown);
    // An expired token: the server answers 401, the adapter fetches a fresh one and sends again.
    Utilities.setCachedAccessToken("expired");
    background(() -> adapter.submitBatch(batch));

    assertTrue(batch.httpResult.success);
    // The count comes from setCount on the friends call.
    assertEquals(3, friends.getFriendsCount());
    // The two people.get calls share an id; each gets its own reply, the unknown person an error.
    assertEquals("101", me.getProfile().getId());
    assertFalse(me.hasError());
    assertTrue(unknown.hasError());
    // The error object of a single call carries its own HTTP-style code, while the batch as a
    // whole still succeeded.
    assertEquals(404, ((org.json.me.JSONObject) unknown.getError()).optInt("code"));
    assertTrue(batch.hasErrors());

    // A transaction the reply leaves out is marked as failed, the others are not.
    BatchTransaction partial = adapter.newBatch();
    GetProfileTx left = ProfileTxFactory.getProfileOf("@me");
    GetFriendTx answered = FriendTxFactory.getFriendsOf("@me");
    partial.add(left);
    partial.add(answered);
    // setResponse parses the given text with no network call, and its single entry answers only
    // the friends call.
    partial.setResponse("[{\"id\":\"f.g\",\"data\":{\"list\":[]}}]");
    assertTrue(left.hasError());
    assertFalse(answered.hasError());
  }

  @Test
  public void httpErrorsAreThrownByGetResponseWithTheirStatus() throws Exception {
    OAuthProblemException missing = assertThrows(OAuthProblemException.class,
        () -> rest(CountersRestTxFactory.getCountersOf("999")));
    // An unknown person's counters give 404.
    assertEquals(404, missing.getHttpStatusCode());

    // A device account whose token the server does not know: refused after the one retry.
    Harness.addAccount("mallory@gmail.com", "tok-unknown");
    Utilities.setAccountName("mallory@gmail.com");
    Utilities.setCachedAccessToken(null);
    OAuthProblemException refused = assertThrows(OAuthProblemException.class,
        () -> rest(CountersRestTxFactory.getSelfCounters()));
    assertEquals(401, refused.getHttpStatusCode());
  }

  /** Sends one REST GET as the app does; its reply. */
  private String rest(RESTTransaction tx) throws Exception {
    BatchRESTTransaction batch = adapter.newRESTBatch();
    batch.add(tx);
    background(() -> adapter.submitRESTBatch(batch));
    // getResponse runs on the test thread after the send has finished, so the HTTP errors asserted
    // above are thrown here.
    return batch.getResponse();
  }

  /** Runs the call on a background thread, as the app's tasks do, and waits for it. */
  private static void background(Runnable call) throws Exception {
    FutureTask<Void> task = new FutureTask<Void>(call, null);
    new Thread(task).start();
    // Waits at most thirty seconds. A hang fails with TimeoutException, and an error inside the
    // call comes out as ExecutionException.
    task.get(30, TimeUnit.SECONDS);
  }
}
