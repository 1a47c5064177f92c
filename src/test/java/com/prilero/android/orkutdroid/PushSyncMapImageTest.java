/*
 * Drives the app through four outside entry points and checks what each one leaves behind: push
 * broadcasts to the app's receiver, a sync run through the sync service's binder, the map screen
 * opened from intent extras, and the bitmap cache fetching over HTTP. Push and sync share the
 * locally kept registration id in Utilities and the server's per-person "registrations" list, read
 * from Harness.state(). A sync can only record an id that an earlier push stored, and it needs the
 * "subscribedfeeds" provider registered first. Feeds backs that provider with an in-memory table
 * that the tests seed and read directly, and every test ends with Harness.settle().
 */
package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.apps.orkut.R;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.orkut.orkroid.syncadapter.SyncService;
import com.prilero.android.orkutdroid.transport.BitmapManager;
import com.prilero.android.orkutdroid.transport.BitmapManagerService;
import com.prilero.android.orkutdroid.utility.Utilities;

/** Push registration and messages, account sync, the map screen and the image cache. */
@RunWith(RobolectricTestRunner.class)
public class PushSyncMapImageTest {
  private static final String PKG = "com.google.android.apps.orkut";
  /**
   * The two C2DM actions the push service broadcasts; push() sends them with the app's package as
   * the category.
   */
  private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
  private final Application app = RuntimeEnvironment.getApplication();

  /** The push service's part: its broadcast to the app, with the data as extras. */
  private void push(String action, String... extras) throws Exception {
    Intent intent = new Intent(action).addCategory(PKG);
    // Extras come as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException on
    // the last key.
    for (int i = 0; i < extras.length; i += 2) {
      intent.putExtra(extras[i], extras[i + 1]);
    }
    app.sendBroadcast(intent);
    // sendBroadcast only queues the intent; idling the main looper runs the receiver before push
    // returns, so a toast it shows can be checked straight away, as after the error push.
    shadowOf(Looper.getMainLooper()).idle();
    Thread.sleep(2); // messages arrive at different moments
  }

  /** A new registration id, pushed while the server can't be reached. */
  private void pushUnrecorded(String id) throws Exception {
    Harness.settle(); // the screens' own loads are done before the server goes
    Harness.unreachable(() -> {
      push(REGISTRATION, "registration_id", id);
      Harness.waitFor(() -> "Could not enable notifications.".equals(ShadowToast.getTextOfLatestToast()));
    });
    // The id is kept on the device even though the server never recorded it; registrations() stays
    // null until a later sync sends it.
    assertEquals(id, Utilities.getC2DMRegistrationId());
  }

  private static JSONArray registrations() throws Exception {
    // optJSONArray gives null while the first person has no "registrations" key, which is what the
    // null checks rely on.
    return Harness.state().getJSONArray("people").getJSONObject(0).optJSONArray("registrations");
  }

  @After
  public void settle() throws Exception {
    Harness.settle();
  }

  @Test
  public void registrationAskedForThenStoredRecordedRemovedOrShown() throws Exception {
    // The options menu is built on the signed-in home screen, and the test then expects a REGISTER
    // service request to have been started.
    Harness.signIn("alice@gmail.com").onCreateOptionsMenu(new RoboMenu());
    Intent register = Harness.startedService("com.google.android.c2dm.intent.REGISTER");
    assertEquals("c2dm-sender@sender.example", register.getStringExtra("sender"));
    // The "app" extra must be a PendingIntent created by this package.
    assertEquals(PKG, ((PendingIntent) register.getParcelableExtra("app")).getCreatorPackage());
    // Each id comes while the server can't be reached; the account's sync in this process records it,
    // also when an older id was recorded.
    pushUnrecorded("reg-1");
    assertNull(registrations());
    // The authority matches SubscribedFeeds.CONTENT_URI; without this provider the adapter has no
    // feeds table to read.
    Robolectric.setupContentProvider(Feeds.class, "subscribedfeeds");
    Account alice = new Account("alice@gmail.com", "com.google");
    sync(alice);
    Harness.waitFor(() -> "Notifications enabled.".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("[\"reg-1\"]", registrations().toString());
    pushUnrecorded("reg-2");
    sync(alice);
    Harness.waitFor(() -> "Notifications enabled.".equals(ShadowToast.getTextOfLatestToast()));
    // A second id is appended and the older one is kept, in the order they were recorded.
    assertEquals("[\"reg-1\",\"reg-2\"]", registrations().toString());

    push(REGISTRATION, "unregistered", "true");
    Harness.waitFor(() -> "Notifications disabled.".equals(ShadowToast.getTextOfLatestToast()));
    // Unregistering removes only the current id, reg-2, from the server and clears the local copy.
    assertEquals("[\"reg-1\"]", registrations().toString());
    assertNull(Utilities.getC2DMRegistrationId());

    push(REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
    // No wait is needed because the error is handled on the main looper that push() already idled.
    assertEquals("Could not enable notifications.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void messagesForTheAccountPostNotificationsThatOpenHome() throws Exception {
    Harness.setUp("alice@gmail.com");
    ReflectionHelpers.setStaticField(Utilities.class, "appContext", null); // a process the push starts
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // One message names another account in its "1" extra and the other carries an unknown "0"
    // value; neither may post anything.
    push(RECEIVE, "0", "3", "1", "bob@gmail.com", "6", "Alice");
    push(RECEIVE, "0", "42", "1", "alice@gmail.com"); // a type this version doesn't know
    assertEquals(0, shadowOf(nm).size());

    // Each row holds the expected notification text, the extra key and value Home must receive
    // (null when none), and from index 3 the push extras; the loop adds the "1" extra with the
    // signed-in account in front.
    String[][] messages = {
        {"Bob commented on your photo", null, null, "0", "9", "10", "Bob commented on your photo"},
        {"You have new friend requests.", "toFriendRequest", "true", "0", "3", "6", "Bob"},
        {"You are now a member of the community Beaches", "communityId", "1001", "0", "1", "3", "1001",
            "4", "Beaches"},
        {"Your friends have new updates.", "toUpdates", "true", "0", "6"},
        {"There are new comments on your updates.", "toUpdates", "true", "0", "7"},
        {"Today is Bob's birthday", "id", "102", "0", "8", "5", "102", "6", "Bob"}};
    List<Notification> posted = new ArrayList<>();
    for (String[] m : messages) {
      // Notification does not override equals, so removeAll drops exactly the objects already
      // posted and leaves only this message's new one.
      List<Notification> before = new ArrayList<>(shadowOf(nm).getAllNotifications());
      push(RECEIVE, Stream.concat(Stream.of("1", "alice@gmail.com"), Arrays.stream(m, 3, m.length))
          .toArray(String[]::new));
      List<Notification> after = new ArrayList<>(shadowOf(nm).getAllNotifications());
      after.removeAll(before);
      assertEquals(m[0], 1, after.size());
      assertEquals(m[0], after.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
      posted.add(after.get(0));
    }
    // Six messages give six separate notifications, so none replaced another.
    assertEquals(6, shadowOf(nm).size());
    for (int i = 0; i < posted.size(); i++) {
      // send() fires the notification's PendingIntent, and Robolectric records the activity it
      // starts.
      posted.get(i).contentIntent.send();
      Intent home = shadowOf(app).getNextStartedActivity();
      assertEquals(HomescreenActivity.class.getName(), home.getComponent().getClassName());
      String key = messages[i][1];
      // Home gets either no extras at all or exactly the one key from the table.
      assertEquals(key == null ? 0 : 1, home.getExtras() == null ? 0 : home.getExtras().size());
      if (key != null) {
        // String.valueOf compares whatever type the extra holds as text, so "true" and "1001" both
        // match.
        assertEquals(messages[i][2], String.valueOf(home.getExtras().get(key)));
      }
    }
  }

  /** The device's feed subscriptions provider, as the sync adapter reads and writes it. */
  public static class Feeds extends ContentProvider {
    /**
     * SQLiteDatabase.create(null) gives an in-memory database; the field is package-visible so
     * tests insert rows and query them directly.
     */
    final SQLiteDatabase db = SQLiteDatabase.create(null);

    @Override
    public boolean onCreate() {
      db.execSQL("create table feeds (_id integer primary key, feed, _sync_account, _sync_account_type,"
          + " authority)");
      return true;
    }

    @Override
    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
      // The uri is ignored, and the adapter's projection, selection and order go straight to the
      // one table without grouping.
      return db.query("feeds", p, s, a, null, null, o);
    }

    @Override
    public int delete(Uri u, String s, String[] a) {
      // The selection is ignored and one row is deleted by the id in the uri's last segment, so a
      // uri without an id segment deletes nothing.
      return db.delete("feeds", "_id = ?", new String[] {u.getLastPathSegment()});
    }

    @Override
    public String getType(Uri u) {
      return null;
    }

    @Override
    public Uri insert(Uri u, ContentValues v) {
      return null;
    }

    @Override
    public int update(Uri u, ContentValues v, String s, String[] a) {
      return 0;
    }
  }

  /** The system's part: it binds the sync service and asks its adapter to sync the account. */
  private static SyncResult sync(Account account) throws Exception {
    // Binder.getCallingUid() then reports the system uid during the adapter's calls, as when the
    // platform calls it.
    ShadowBinder.setCallingUid(Process.SYSTEM_UID);
    // The service's binder for the sync adapter action is wrapped as an ISyncAdapter, the same way
    // a remote caller would do it.
    ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class)
        .create().get().onBind(new Intent("android.content.SyncAdapter")));
    // A one-element array lets the anonymous ISyncContext hand its result out of the callback.
    SyncResult[] result = new SyncResult[1];
    adapter.startSync(new ISyncContext.Stub() {
      @Override
      public void sendHeartbeat() {
      }

      @Override
      public void onFinished(SyncResult r) {
        result[0] = r;
      }
    }, PKG, account, new Bundle());
    // startSync can report back on another thread, so the result is polled until onFinished has
    // stored it.
    Harness.waitFor(() -> result[0] != null);
    return result[0];
  }

  @Test
  public void syncRemovesTheAccountsOldFeedsAndTurnsNotificationsOn() throws Exception {
    Account alice = Harness.setUp("alice@gmail.com");
    Utilities.setC2DMRegistrationId("reg-1");
    ReflectionHelpers.setStaticField(Utilities.class, "appContext", null); // a process the sync starts
    Feeds feeds = Robolectric.setupContentProvider(Feeds.class, "subscribedfeeds");
    // Row 1 matches both the account and the app's authority, row 2 only the account, and row 3
    // only the authority.
    feeds.db.execSQL("insert into feeds values (1, 'f1', 'alice@gmail.com', 'com.google', '" + PKG + "'),"
        + " (2, 'f2', 'alice@gmail.com', 'com.google', 'gmail-ls'),"
        + " (3, 'f3', 'bob@gmail.com', 'com.google', '" + PKG + "')");
    SyncResult result = sync(alice);
    assertTrue(result.toString(), !result.hasError());
    Cursor c = feeds.db.rawQuery("select group_concat(_id) from feeds", null);
    c.moveToFirst();
    // Only row 1 is deleted, so a feed is removed only when both the account and the authority
    // match.
    assertEquals("2,3", c.getString(0));
    // The platform the app targets refuses a notification without a content view and intent.
    Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    assertTrue(n.contentView != null && n.contentIntent != null);
    Harness.waitFor(() -> "Notifications enabled.".equals(ShadowToast.getTextOfLatestToast()));
    // The locally stored reg-1 is sent by this sync, which shows the toast and records the id on
    // the server.
    assertEquals("[\"reg-1\"]", registrations().toString());
  }

  @Test
  public void mapIsCentredAndZoomedWithOneMarker() throws Exception {
    Harness.setUp("alice@gmail.com");
    // These degree values are exact in binary, so the E6 conversions below involve no rounding:
    // -23.5 gives -23500000 and -23.5625 gives -23562500.
    Intent intent = new Intent(app, MapScrapActivity.class).putExtra("center", "-23.5,-46.625")
        .putExtra("zoom", "15").putExtra("marker", "-23.5625,-46.6875");
    MapScrapActivity map = Robolectric.buildActivity(MapScrapActivity.class, intent).setup().get();
    MapView view = map.findViewById(R.id.mapview);
    assertEquals(-23500000, view.getMapCenter().getLatitudeE6());
    assertEquals(-46625000, view.getMapCenter().getLongitudeE6());
    assertEquals(15, view.getZoomLevel());
    // The marker extra yields exactly one overlay holding one item.
    assertEquals(1, view.getOverlays().size());
    OrkutItemizedOverlay overlay = (OrkutItemizedOverlay) view.getOverlays().get(0);
    assertEquals(1, overlay.size());
    OverlayItem marker = overlay.getItem(0);
    assertEquals(-23562500, marker.getPoint().getLatitudeE6());
    assertEquals(-46687500, marker.getPoint().getLongitudeE6());
  }

  private ImageView profileImage(String id) throws Exception {
    Intent intent = new Intent(app, ProfileHostActivity.class).putExtra("id", id);
    ProfileHostActivity host = Robolectric.buildActivity(ProfileHostActivity.class, intent).setup().get();
    ImageView[] image = new ImageView[1];
    // Comparing against this bitmap by reference tells the layout's placeholder picture from a
    // loaded one.
    Bitmap placeholder = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.nopicture)).getBitmap();
    // Waits for the downloaded (or cached) picture in place of the layout's placeholder.
    Harness.waitFor(() -> (image[0] = host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.profileImageView)) != null
        && image[0].getTag() != null && ((BitmapDrawable) image[0].getDrawable()).getBitmap() != placeholder);
    return image[0];
  }

  @Test
  public void imagesAreFetchedOnceThenCachedAndOldOnesPruned() throws Exception {
    Harness.signIn("alice@gmail.com");
    // The cache folder is read from a fresh BitmapManager, which assumes every instance uses the
    // same folder.
    File dir = ReflectionHelpers.getField(new BitmapManager(app), "cacheDir");
    String url = (String) profileImage("101").getTag();
    Harness.settle();
    // The cached file is named after the URL's hashCode in decimal, which may start with a minus
    // sign.
    File cached = new File(dir, String.valueOf(url.hashCode()));
    assertTrue(cached.isFile());
    long stamp = System.currentTimeMillis() - 60000;
    cached.setLastModified(stamp);
    profileImage("101");
    // The second load leaves the back-dated timestamp alone, so it was served from the cache and
    // not downloaded and written again.
    assertEquals(stamp, cached.lastModified());

    // The file is made six minutes old, and the new "fresh" file next to it must survive pruning.
    cached.setLastModified(System.currentTimeMillis() - 6 * 60000);
    File fresh = new File(dir, "fresh");
    fresh.createNewFile();
    // The test first checks that a prune of the cache was requested, then runs the service with
    // start flags 0 and start id 1.
    Intent prune = Harness.startedService(BitmapManagerService.class.getName());
    Robolectric.buildService(BitmapManagerService.class, prune).create().startCommand(0, 1);
    Harness.waitFor(() -> !cached.exists());
    assertTrue(fresh.exists());
  }

  @Test
  public void imageCutOffMidwayIsFetchedAgain() throws Exception {
    byte[] png = Files.readAllBytes(new File(Harness.DATA.getParentFile(), "p101.png").toPath());
    // Port 0 lets the system pick a free port, which the URL then uses.
    try (ServerSocket server = new ServerSocket(0)) {
      new Thread(() -> {
        // The first answer breaks off after 4 bytes (the connection drops); the second is whole.
        for (int sent : new int[] {4, png.length}) {
          try (Socket s = server.accept()) {
            // A single read of up to 4096 bytes takes in the request, which is assumed to fit.
            s.getInputStream().read(new byte[4096]);
            // Both answers announce the full length, so the first one ends short of its
            // Content-Length.
            s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.length + "\r\n\r\n").getBytes());
            s.getOutputStream().write(png, 0, sent);
          } catch (IOException e) {
            // When the try block closes the server socket, a pending accept throws, and the thread
            // ends here.
            return;
          }
        }
      }).start();
      ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no image decodes to null
      BitmapManager images = new BitmapManager(app);
      String url = "http://127.0.0.1:" + server.getLocalPort() + "/img/p101.png";
      // The truncated first answer gives null; the second call connects again and decodes the
      // whole image.
      assertNull(images.getBitmap(url));
      assertNotNull(images.getBitmap(url));
    }
  }
}
