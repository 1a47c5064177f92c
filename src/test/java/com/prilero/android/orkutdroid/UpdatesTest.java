/*
 * Drives the updates stream against the server data, after the home screen's Updates button has
 * opened it and its first page of four rows has arrived. rows() rebuilds every row through the
 * list's adapter, and shown() flattens a view into its visible texts, which lets the tests find a
 * row by its text and compare it whole. The tests then page with the footer, post shouts, replies
 * and comments through the composer, delete an update, and follow taps into other screens. They
 * check both what the screen shows and, through Harness.held and Harness.state, what the server
 * keeps.
 */
package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.android.apps.orkut.R;

/** Issue 8: alice's updates, opened by the home screen's Updates button, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
  private UpdatesActivity updates;
  private ListView list;

  @Before
  public void openFromHome() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    Harness.waitFor(() -> home.findViewById(R.id.updatesButton).isEnabled());
    home.findViewById(R.id.updatesButton).performClick();
    updates = Harness.open(UpdatesActivity.class);
    list = updates.findViewById(R.id.updatesListView);
    Harness.waitFor(() -> rows().size() == 4);
  }

  @After
  public void settle() throws Exception {
    Harness.settle();
  }

  /** The rows of the stream, each built by the screen's adapter. */
  private List<View> rows() {
    Adapter a = list.getAdapter();
    // A ListView wraps its adapter in a HeaderViewListAdapter once a footer is added; unwrapping
    // it keeps the footer out of the row count.
    a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    List<View> rows = new ArrayList<View>();
    // A list with no adapter yet gives no rows, so the waits keep polling instead of failing.
    for (int i = 0; a != null && i < a.getCount(); i++) {
      // With a null convertView the adapter inflates a new row each time, so these are fresh views
      // built from the current data, not the on-screen children.
      rows.add(a.getView(i, null, list));
    }
    return rows;
  }

  /** What a view shows: its visible texts and the HTML its web views display, "|" after each. */
  private static String shown(View v) {
    if (v.getVisibility() != View.VISIBLE) {
      return "";
    } else if (v instanceof TextView) {
      return ((TextView) v).getText() + "|";
    } else if (v instanceof WebView) {
      // (?s) lets the pattern span newlines, so everything up to <body> and from </body> on is
      // dropped and only the body markup stays; this relies on the view having been loaded with
      // loadDataWithBaseURL.
      return shadowOf((WebView) v).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*<body>|</body>.*", "") + "|";
    }
    StringBuilder b = new StringBuilder();
    // Views that are neither text, web view nor group, such as images, add nothing.
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      b.append(shown(((ViewGroup) v).getChildAt(i)));
    }
    return b.toString();
  }

  private static String shown(Activity screen) {
    return shown(screen.getWindow().getDecorView());
  }

  /** How the screen shows the time of 2011-09-14 at that UTC hour (the device's zone and locale). */
  private static String sep14(String hour) throws Exception {
    // The hour is parsed as UTC and then formatted in the JVM's default zone and locale; in a zone
    // three hours behind UTC, "12:00" is shown as 09:00 on the same date.
    SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    utc.setTimeZone(TimeZone.getTimeZone("UTC"));
    return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
        .format(utc.parse("2011-09-14 " + hour)) + ".";
  }

  /** The row that shows the text. */
  private View row(String text) {
    for (View r : rows()) {
      if (shown(r).contains(text)) {
        return r;
      }
    }
    throw new AssertionError("no row shows " + text);
  }

  private void showMore() throws Exception {
    int before = rows().size();
    // The footer is found by its "footer" tag, and its text view is what loads the next page.
    list.findViewWithTag("footer").findViewById(R.id.footerTextView).performClick();
    Harness.waitFor(() -> rows().size() > before);
  }

  /** Posts the text with the privacy in the composer the last tap opened. */
  private void compose(String text, int privacy) {
    Harness.post(updates, Harness.open(MessageActivity.class), text, privacy);
  }

  @Test
  public void readsTheStreamAndShowsMoreUntilTheLast() throws Exception {
    // The first page's timestamps run from 12:00 to 08:00 over the two pages, so rows come newest
    // first.
    assertEquals("Bob Santos|Enjoying the weekend|" + sep14("12:00") + "|1 comment|",
        shown(row("Enjoying the weekend")));
    View photos = row("Vacation");
    assertEquals("Alice Silva|received comments|Vacation|" + sep14("11:00") + "|Public|1 comment|",
        shown(photos));
    ViewGroup images = photos.findViewById(R.id.imagesHolderView);
    // The third child of the photo row's holder is an image and the fourth is not; getChildAt
    // gives null past the end, which also passes.
    assertTrue(images.getChildAt(2) instanceof ImageView && !(images.getChildAt(3) instanceof ImageView));
    assertEquals("Show more updates|", shown(list.findViewWithTag("footer")));

    showMore();
    // The second page brings the count to eight, and its removed footer shows there is no further
    // page.
    assertEquals(8, rows().size());
    assertNull(list.findViewWithTag("footer"));
    View video = row("Java in 5 minutes");
    assertEquals("Dave Costa|shared 2 videos|Java in 5 minutes|Java in 10 minutes|" + sep14("10:00") + "|Comment|",
        shown(video));
    ((ViewGroup) video.findViewById(R.id.imagesHolderView)).getChildAt(1).performClick();
    // Tapping child 1 of the video row's holder opens the first video's URL.
    assertEquals("http://example.com/watch?v=java5", shadowOf(updates).getNextStartedActivity().getDataString());
    video.findViewById(R.id.commentTextView).performClick(); // no replies yet: the composer opens
    assertEquals(MessageActivity.class.getName(),
        shadowOf(updates).getNextStartedActivity().getComponent().getClassName());
    assertEquals("Bob Santos|Bob and Dave are now friends|" + sep14("09:00") + "|Friends|Comment|",
        shown(row("now friends")));
    assertEquals("Carol Lima|joined a community|" + sep14("08:00") + "|Public|Comment|",
        shown(row("joined a community")));
  }

  @Test
  public void postsAShoutToFriends() throws Exception {
    updates.findViewById(R.id.shoutButton).performClick();
    compose("Off to the beach", 0);
    Harness.waitFor(() -> shown(rows().get(0)).startsWith("Alice Silva|Off to the beach|"));
    JSONObject shout = Harness.held("activities", "content", "Off to the beach");
    // Privacy 0 gives access ["allFriends"] with no "to" field.
    assertEquals("101 [\"allFriends\"] null", shout.get("actor") + " " + shout.get("access") + " " + shout.opt("to"));

    updates.findViewById(R.id.shoutButton).performClick();
    // While the server can't be reached, the same post fails with an error toast.
    Harness.unreachable(() -> {
      compose("Back soon", 0);
      Harness.waitFor(() -> "Error posting scrap.".equals(ShadowToast.getTextOfLatestToast()));
    });
  }

  @Test
  public void repliesToAnUpdateWithAScrapToItsAuthor() throws Exception {
    row("Back from the mountains").findViewById(R.id.replyScrapHolder).performClick();
    compose("Welcome back, Carol", 2);
    Harness.waitFor(() -> Harness.held("activities", "content", "Welcome back, Carol") != null);
    JSONObject scrap = Harness.held("activities", "content", "Welcome back, Carol");
    // Privacy 2 gives access ["public"], and the scrap goes to the one author id in "to".
    assertEquals("101 [\"103\"] [\"public\"]", scrap.get("actor") + " " + scrap.get("to") + " " + scrap.get("access"));
  }

  @Test
  public void commentsOrOpensTheComments() throws Exception {
    showMore();
    row("Hello world").findViewById(R.id.commentTextView).performClick();
    compose("Hello Alice", 0);
    // After the comment is posted the stream reloads to its first page, so showMore is needed
    // again to reach that row.
    Harness.waitFor(() -> rows().size() == 4);
    assertTrue(Harness.state().getJSONArray("comments").toString().contains("\"on\":\"st6\",\"actor\":\"101\""));
    showMore();
    assertTrue(shown(row("Hello world")).endsWith("|1 comment|"));

    // Rows that already have comments open a comment thread instead of the composer: a scrap opens
    // ScrapCommentsActivity and a photo opens PhotoCommentsActivity.
    row("Enjoying the weekend").findViewById(R.id.commentTextView).performClick();
    ScrapCommentsActivity thread = Harness.open(ScrapCommentsActivity.class);
    Harness.waitFor(() -> shown(thread).contains("Alice Silva|Have fun!|"));
    row("Vacation").findViewById(R.id.commentTextView).performClick();
    PhotoCommentsActivity photo = Harness.open(PhotoCommentsActivity.class);
    Harness.waitFor(() -> shown(photo).contains("Bob Santos|Beautiful!|"));
  }

  @Test
  public void deletesOwnUpdate() throws Exception {
    // The delete icon is hidden on another person's update and shown only on the account's own
    // update.
    assertEquals(View.GONE, row("Back from the mountains").findViewById(R.id.deleteScrapImageView).getVisibility());
    row("Packing for the trip").findViewById(R.id.deleteScrapImageView).performClick();
    assertEquals("Delete this scrap?", Harness.confirm());
    // Once the delete is confirmed, the update leaves the top of the stream and the server no
    // longer holds it.
    Harness.waitFor(() -> !shown(rows().get(0)).contains("Packing for the trip"));
    assertNull(Harness.held("activities", "content", "Packing for the trip"));
  }

  @Test
  public void opensThePhotoViewerAndTheProfile() throws Exception {
    ((ViewGroup) row("Vacation").findViewById(R.id.imagesHolderView)).getChildAt(1).performClick();
    PhotoViewActivity viewer = Harness.open(PhotoViewActivity.class);
    // Tapping child 1 of the photo holder opens the viewer at the second of three photos.
    Harness.waitFor(() -> shown(viewer).startsWith("Photo 2 of 3|Sea|"));

    row("Back from the mountains").findViewById(R.id.activityThumbImageView).performClick();
    ProfileHostActivity profile = Harness.open(ProfileHostActivity.class);
    Harness.waitFor(() -> shown(profile).contains("Carol Lima|Out taking pictures|"));
  }

  @Test
  public void cameraButtonStartsTheCamera() {
    updates.findViewById(R.id.camera_button).performClick();
    assertEquals(CameraActivity.class.getName(),
        shadowOf(updates).getNextStartedActivity().getComponent().getClassName());
  }
}
