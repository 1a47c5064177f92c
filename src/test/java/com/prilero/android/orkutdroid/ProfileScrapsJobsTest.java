/*
 * Drives the profile and scrapbook screens end to end under Robolectric, starting from a fresh
 * sign-in before every test. Each test opens screens by clicking buttons or by building
 * ProfileHostActivity from an intent, then polls the views with await until background loads
 * finish. Changes made "on another device" are batches submitted to the adapter on a separate
 * thread. Results are checked both on screen and in the server records read back through
 * Harness.held. Helpers find views in an activity, dialog or view, build every list row through
 * its adapter, and pull out names, text and the HTML loaded into a WebView.
 */
package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.ActivityRestTxFactory;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.FriendTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile and scrapbook jobs (issue 7) through the real screens against the stand-in server,
 * signed in as Alice (101), whose friends are Bob (102), Carol (103) and Dave (104).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScrapsJobsTest {
  /**
   * Home screen of the signed-in user; ownScrapbook clicks through it, and the test that signs in
   * as another user reassigns it so later clicks follow the new session.
   */
  private HomescreenActivity home;

  @Before
  public void signIn() throws Exception {
    home = Harness.signIn("alice@gmail.com");
  }

  @After
  public void settle() throws Exception {
    Harness.settle();
  }

  @Test
  public void job01_viewOwnAndFriendsProfile() throws Exception {
    click(home, R.id.profileButton);
    ProfileHostActivity host = Harness.open(ProfileHostActivity.class);
    Activity own = host.getLocalActivityManager().getCurrentActivity();
    // Values follow the field order in assertProfile: name, headline, status, location, phone,
    // friends count, communities count, birthday. The own profile shows an empty phone, and
    // birthday(200) is the date 200 days from today.
    assertProfile(own, "Alice Silva", "Learning Android", "single", "Sao Paulo, BR", "", "3 friends",
        "1 community", birthday(200));
    assertEquals(2, ((ViewGroup) own.findViewById(R.id.profileBadgesHolder)).getChildCount());
    // The about text arrives asynchronously, so the HTML is polled rather than read once.
    await(true, () -> html((ViewGroup) own.findViewById(R.id.aboutContent)).contains("I like <b>beaches</b>"));
    Harness.settle();
    // On the user's own profile the headline button is visible and the call button is not.
    assertTrue(shown(own, R.id.updateHeadlineButton) && !shown(own, R.id.callButton));
    // Tab index 2 is the photos tab, as the next assertion checks.
    host.getTabHost().setCurrentTab(2);
    assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof PhotosActivity);
    Activity bob = profile("102");
    assertProfile(bob, "Bob Santos", "Samba tonight!", "married", "Rio de Janeiro, BR", "+55 21 5555-0102",
        "2 friends", "2 communities", birthday(0));
    ImageView photo = (ImageView) bob.findViewById(R.id.profileImageView);
    // Until the photo is loaded, getDrawable may not yield a bitmap; await turns the resulting
    // exception into the value and retries until the width is 48.
    await(48, () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    Harness.settle();
    // Bob is already a friend, so he gets the scrap button and no add-friend button.
    assertTrue(shown(bob, R.id.postScrapButton) && !shown(bob, R.id.addFriendButton));
  }

  @Test
  public void job02_reloadShowsTheServersNewData() throws Exception {
    Activity erin = profile("105");
    // The label reads "1 friends" without pluralising, and the match is exact.
    await("1 friends", () -> text(erin, R.id.friendsCountLabel));
    await(true, () -> shown(erin, R.id.addFriendButton));
    // Meanwhile Alice accepts Erin's request on another device.
    BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newBatch();
    btx.add(FriendTxFactory.acceptFriendRequest("105"));
    // runAsync(...).get() submits the batch off the main thread and blocks until it completes, so
    // the server has changed before reload is clicked.
    CompletableFuture.runAsync(() -> OrkutAdapterFactory.getOrkutAdapter().submitBatch(btx)).get();
    // The reload control belongs to the hosting ProfileHostActivity, reached through the tab
    // activity's getParent().
    click(erin.getParent(), R.id.reloadHolder);
    await("2 friends", () -> text(erin, R.id.friendsCountLabel));
    await(false, () -> shown(erin, R.id.addFriendButton));
  }

  @Test
  public void job03_callFriendsMobile() throws Exception {
    Activity bob = profile("102");
    await(true, () -> shown(bob, R.id.callButton));
    click(bob, R.id.callButton);
    // The call button starts an ACTION_CALL intent whose tel: URI carries the phone number shown
    // on the profile.
    Intent call = next();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:+55 21 5555-0102", call.getDataString());
  }

  @Test
  public void job04_updateOwnHeadline() throws Exception {
    Activity own = profile("101");
    await("Learning Android", () -> text(own, R.id.profileHeadlineTextView));
    click(own, R.id.updateHeadlineButton);
    MessageActivity composer = Harness.open(MessageActivity.class);
    assertEquals("Update", text(composer, R.id.postButtonText));
    // The composer's post button text reads "Update" in this mode, and the new text becomes the
    // headline.
    Harness.post(own, composer, "Off to the beach", 0);
    await("Off to the beach", () -> text(own, R.id.profileHeadlineTextView));
    // The headline is stored as the status field of person 101.
    assertEquals("Off to the beach", Harness.held("people", "id", "101").getString("status"));
  }

  @Test
  public void job05_writeScrapWithPrivacy() throws Exception {
    // The host is kept because scrapsTab later switches its tab.
    ProfileHostActivity host = host("102", null);
    Activity bob = host.getLocalActivityManager().getCurrentActivity();
    await(true, () -> shown(bob, R.id.postScrapButton));
    click(bob, R.id.postScrapButton);
    MessageActivity composer = Harness.open(MessageActivity.class);
    Spinner privacy = (Spinner) composer.findViewById(R.id.privacy_spinner);
    // Position 2 of the privacy spinner is labelled Public; a scrap later posted with 2 is stored
    // with public access, while the one posted here with 1 gets allFriends.
    assertEquals("Public", text(privacy.getAdapter().getView(2, null, privacy), R.id.privacy_text));
    Harness.post(bob, composer, "Rehearsal at 7?", 1);
    await(true, () -> Harness.held("activities", "content", "Rehearsal at 7?") != null);
    JSONObject scrap = Harness.held("activities", "content", "Rehearsal at 7?");
    // to and access are JSON arrays, so their toString gives the bracketed, quoted form.
    assertEquals("[\"102\"] [\"allFriends\"]", scrap.get("to") + " " + scrap.get("access"));
    // Row 0 of a scraps tab is the profile header, so row 1 is the newest scrap.
    View row = rows(scrapsTab(host)).get(1);
    assertEquals("Alice Silva Friends", text(row, R.id.friendNameTextView) + " " + text(row, R.id.access_text));
    assertTrue(html((ViewGroup) row.findViewById(R.id.scrapContentHolder)).contains("Rehearsal at 7?"));
  }

  @Test
  public void job06_sendFriendRequestWithNote() throws Exception {
    // The given name is passed here because the default note greets the person by it.
    View header = rows(scrapsTab(host("106", "Frank"))).get(0);
    await(true, () -> shown(header, R.id.addFriendButton));
    click(header, R.id.addFriendButton);
    EditText note = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.scrapDialogEditText);
    // The default note combines the recipient's given name with the sender's first name.
    assertEquals("Hi Frank, let's be friends on orkut! Alice", note.getText().toString());
    note.setText("Hi Frank, Erin's friend here.");
    Harness.confirm();
    await("Hi Frank, Erin's friend here.", () -> Harness.held("requests", "to", "106").getString("body"));
    assertEquals("101", Harness.held("requests", "to", "106").getString("from"));
  }

  @Test
  public void job08_readScrapbooksAndLoadMore() throws Exception {
    ListView own = ownScrapbook();
    // The first page holds four scraps, followed by the footer row that offers more.
    assertEquals(List.of("Bob Santos", "Carol Lima", "Dave Costa", "Erin Rocha", "Load more scraps"), names(own));
    // Index 4 is the footer row.
    click(rows(own).get(4), R.id.footerTextView);
    // After the second page loads the footer is gone, meaning no further pages remain.
    await(List.of("Bob Santos", "Carol Lima", "Dave Costa", "Erin Rocha", "Bob Santos", "Alice Silva"), () -> names(own));
    // The fifth scrap was sent to two people, and its recipients label shows the count.
    assertEquals("2 friends", text(rows(own).get(4), R.id.scrapToPeopleTextView));
    assertEquals(List.of("Alice Silva"), names(scrapsTab(host("102", null))));
    // A private scrapbook shows a single text row, which names picks up from the row itself.
    assertEquals(List.of("This user's scrapbook is private."), names(scrapsTab(host("103", null))));
  }

  @Test
  public void job08_loadMoreWhenTheRestWasDeletedMeanwhile() throws Exception {
    ListView own = ownScrapbook();
    // With s5 and s6 gone the next page is empty, so load more must drop the footer and leave the
    // four loaded scraps.
    for (String id : new String[] {"s5", "s6"}) { // deleted on another device: the next page is empty
      BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
      btx.add(ActivityRestTxFactory.deleteActivityById(id));
      CompletableFuture.runAsync(() -> OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx)).get();
    }
    click(rows(own).get(4), R.id.footerTextView);
    await(List.of("Bob Santos", "Carol Lima", "Dave Costa", "Erin Rocha"), () -> names(own));
  }

  @Test
  public void job09_replyWithScrapToAuthor() throws Exception {
    ListView own = ownScrapbook();
    // Row 3 is the scrap from person 105; the reply goes back to that author.
    click(rows(own).get(3), R.id.replyScrapHolder);
    Harness.post((Activity) own.getContext(), Harness.open(MessageActivity.class), "Hello back, Erin!", 2);
    await(true, () -> Harness.held("activities", "content", "Hello back, Erin!") != null);
    JSONObject scrap = Harness.held("activities", "content", "Hello back, Erin!");
    // The reply is from 101, addressed only to the scrap's author, and public.
    assertEquals("101 [\"105\"] [\"public\"]", scrap.get("actor") + " " + scrap.get("to") + " " + scrap.get("access"));
  }

  @Test
  public void job10_commentAndReadComments() throws Exception {
    ListView own = ownScrapbook();
    // With no comments the label reads just "Comment"; after one it becomes "1 comment".
    assertEquals("Comment", text(rows(own).get(1), R.id.commentScrapTextView));
    click(rows(own).get(1), R.id.commentScrapHolder);
    Harness.post((Activity) own.getContext(), Harness.open(MessageActivity.class), "Thanks for the link", 0);
    await("1 comment", () -> text(rows(own).get(1), R.id.commentScrapTextView));
    click(rows(own).get(1), R.id.commentScrapHolder);
    ScrapCommentsActivity comments = Harness.open(ScrapCommentsActivity.class);
    ListView replies = loaded(comments, R.id.scrapsCommentsListView);
    await(List.of("Carol Lima", "Alice Silva"), () -> names(replies));
    // Row 0 of the comments list is the scrap itself (its content), so two names mean the scrap
    // plus one comment.
    assertTrue(html((ViewGroup) rows(replies).get(0).findViewById(R.id.scrapContentHolder)).contains("welcome topic"));
    click(comments, R.id.addCommentButton);
    Harness.post(comments, Harness.open(MessageActivity.class), "See you there", 0);
    await(List.of("Carol Lima", "Alice Silva", "Alice Silva"), () -> names(replies));
    // Both comments point at scrap s2, which is therefore row 1 of the scrapbook.
    assertEquals("s2", Harness.held("comments", "content", "Thanks for the link").getString("on"));
    assertEquals("s2", Harness.held("comments", "content", "See you there").getString("on"));
  }

  @Test
  public void job11_deleteOwnComment() throws Exception {
    ListView own = ownScrapbook();
    click(rows(own).get(0), R.id.commentScrapHolder);
    ListView replies = loaded(Harness.open(ScrapCommentsActivity.class), R.id.scrapsCommentsListView);
    await(List.of("Bob Santos", "Bob Santos", "Alice Silva"), () -> names(replies));
    // The delete icon appears only on the signed-in user's own comments; row 1 is by another
    // author.
    assertFalse(shown(rows(replies).get(1), R.id.replyDeleteImageView));
    click(rows(replies).get(2), R.id.replyDeleteImageView);
    assertEquals("Are you sure you want to delete this?", Harness.confirm());
    // Three rows (scrap plus two comments) drop to two, leaving one comment, which the scrapbook
    // count then shows.
    await(List.of("Bob Santos", "Bob Santos"), () -> names(replies));
    assertNull(Harness.held("comments", "id", "k1"));
    await("1 comment", () -> text(rows(own).get(0), R.id.commentScrapTextView));
  }

  @Test
  public void job12_deleteOwnScrap() throws Exception {
    ListView own = ownScrapbook();
    click(rows(own).get(4), R.id.footerTextView);
    // After loading more, row 5 is the user's own scrap s6.
    await("Alice Silva", () -> text(rows(own).get(5), R.id.friendNameTextView));
    click(rows(own).get(5), R.id.deleteScrapImageView);
    assertEquals("Are you sure you want to delete this?", Harness.confirm());
    // After a delete the scrapbook reloads from its first page, so the footer returns.
    await(List.of("Bob Santos", "Carol Lima", "Dave Costa", "Erin Rocha", "Load more scraps"), () -> names(own));
    assertNull(Harness.held("activities", "id", "s6"));
    // Reopening and loading more again shows s6 is gone from the server, not just from the list.
    ListView again = ownScrapbook();
    click(rows(again).get(4), R.id.footerTextView);
    await(List.of("Bob Santos", "Carol Lima", "Dave Costa", "Erin Rocha", "Bob Santos"), () -> names(again));
  }

  @Test
  public void job12_leavingTheOnlyScrapEmptiesTheScrapbook() throws Exception {
    Harness.settle(); // Alice's home has written what it loaded to the cache, which the sign-out clears
    Utilities.resetSelf(home);
    home = Harness.signIn("carol@gmail.com");
    ListView own = ownScrapbook();
    // This account's scrapbook holds a single scrap from user 101, which it did not write.
    assertEquals(List.of("Alice Silva"), names(own));
    click(rows(own).get(0), R.id.deleteScrapImageView);
    // Leaving the only scrap must empty the list with no footer row left.
    click(ShadowAlertDialog.getLatestAlertDialog(), R.id.leaveButton);
    await(List.of(), () -> names(own));
  }

  @Test
  public void job13_hideAndLeaveScraps() throws Exception {
    ListView own = ownScrapbook();
    click(rows(own).get(0), R.id.deleteScrapImageView);
    // Hiding removes s1 for this user only (recorded in hiddenFor), and the remaining rows move up
    // one place.
    click(ShadowAlertDialog.getLatestAlertDialog(), R.id.hideButton);
    await(List.of("Carol Lima", "Dave Costa", "Erin Rocha", "Bob Santos", "Load more scraps"), () -> names(own));
    assertEquals("[\"101\"]", Harness.held("activities", "id", "s1").get("hiddenFor").toString());
    // Row 3 is now s5, sent to 101 and 104; leaving drops 101 from its recipients and the page
    // refills with the next scrap instead of a footer.
    click(rows(own).get(3), R.id.deleteScrapImageView);
    click(ShadowAlertDialog.getLatestAlertDialog(), R.id.leaveButton);
    await(List.of("Carol Lima", "Dave Costa", "Erin Rocha", "Alice Silva"), () -> names(own));
    assertEquals("[\"104\"]", Harness.held("activities", "id", "s5").get("to").toString());
    // A freshly opened scrapbook must match, proving hide and leave were stored on the server.
    assertEquals(names(own), names(ownScrapbook()));
  }

  @Test
  public void job14_linksInScrapOpenCommunityOrViewer() throws Exception {
    // The scrap in row 1 contains a community topic link and an external link.
    ViewGroup body = (ViewGroup) rows(ownScrapbook()).get(1).findViewById(R.id.scrapContentHolder);
    WebView page = (WebView) body.getChildAt(0);
    // Captures each href value in the page's HTML, in document order.
    Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(html(body));
    List<Intent> opened = new ArrayList<Intent>();
    while (href.find()) { // the user taps each link of the page
      // Calling the WebViewClient directly stands for a tap; each link starts one activity,
      // collected with next().
      shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href.group(1));
      opened.add(next());
    }
    assertEquals(CommunityHostActivity.class.getName(), opened.get(0).getComponent().getClassName());
    // The community link opens CommunityHostActivity with community 1001 and topic 11; the
    // external link opens with ACTION_VIEW.
    assertEquals("1001 11", opened.get(0).getStringExtra("communityId") + " " + opened.get(0).getStringExtra("topicId"));
    assertEquals(Intent.ACTION_VIEW + " http://example.com/news", opened.get(1).getAction() + " " + opened.get(1).getData());
  }

  @Test
  public void job15_composerRefusesEmptyText() throws Exception {
    Activity bob = profile("102");
    await(true, () -> shown(bob, R.id.postScrapButton));
    // Snapshot of the stored activities, compared afterwards to prove nothing was posted.
    String before = Harness.state().get("activities").toString();
    click(bob, R.id.postScrapButton);
    MessageActivity composer = Harness.open(MessageActivity.class);
    click(composer, R.id.postButtonHolder);
    assertEquals("This field cannot be empty.", ShadowToast.getTextOfLatestToast());
    // The composer stays open so the user can still type.
    assertFalse(composer.isFinishing());
    assertEquals(before, Harness.state().get("activities").toString());
  }

  private static Intent next() {
    // Pops the next activity intent recorded by Robolectric's shadow application.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** A person's profile host as a friends list opens it (the scrap rows leave the given name out). */
  private static ProfileHostActivity host(String id, String givenName) {
    // Carries the extras a friends list sends: the person's id and the given name; setup() runs
    // the activity through create, start and resume.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileHostActivity.class)
        .putExtra("id", id).putExtra("friendGivenName", givenName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return Robolectric.buildActivity(ProfileHostActivity.class, intent).setup().get();
  }

  private static Activity profile(String id) {
    // The host's current activity right after setup is its first tab, the profile.
    return host(id, null).getLocalActivityManager().getCurrentActivity();
  }

  private static ListView scrapsTab(ProfileHostActivity host) throws Exception {
    // Tab index 1 is the scraps tab.
    host.getTabHost().setCurrentTab(1);
    return loaded(host.getLocalActivityManager().getCurrentActivity(), R.id.scrapsListView);
  }

  /** Alice's scrapbook as the home screen's Scraps button opens it. */
  private ListView ownScrapbook() throws Exception {
    click(home, R.id.scrapsButton);
    return loaded(Harness.open(ScrapsActivity.class), R.id.scrapsListView);
  }

  /** The screen's list once it shows its first data. */
  private static ListView loaded(Activity screen, int id) throws Exception {
    ListView list = (ListView) screen.findViewById(id);
    // The adapter is only set once the first data arrives; await polls for that for up to 20 s.
    await(true, () -> list.getAdapter() != null);
    return list;
  }

  private static void assertProfile(Activity p, String... expected) throws Exception {
    int[] ids = {R.id.profileNameTextView, R.id.profileHeadlineTextView, R.id.statusTextView, R.id.locationTextView,
        R.id.phoneNumberTextView, R.id.friendsCountLabel, R.id.communitiesCountLabel, R.id.birthdayTextView};
    // Each field is awaited separately because they fill in at different times; expected[i] pairs
    // with ids[i], so the argument order must match the array.
    for (int i = 0; i < ids.length; i++) {
      int id = ids[i];
      await(expected[i], () -> text(p, id));
    }
  }

  /** A birthday that many days from today, as the profile shows it. */
  private static String birthday(int days) {
    // For days = 200 this moves today forward 200 days; %tB gives the full month name and %<te
    // reuses the same argument for the day without a leading zero, e.g. "March 5", in the default
    // locale.
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DAY_OF_YEAR, days);
    return String.format("%tB %<te", c);
  }

  /** Every row of the list (headers and footers too) as the list builds it. */
  private static List<View> rows(ListView list) {
    List<View> rows = new ArrayList<View>();
    // getView with a null convertView builds a fresh view for every position, so rows off screen
    // are included too.
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      rows.add(list.getAdapter().getView(i, null, list));
    }
    return rows;
  }

  /** Each row's name, or its only text (a list item or the footer). */
  private static List<String> names(ListView list) {
    List<String> names = new ArrayList<String>();
    for (View row : rows(list)) {
      // View.NO_ID tests the row itself, for plain text rows; missing or non-text views add null,
      // which is removed afterwards.
      for (int id : new int[] {View.NO_ID, R.id.friendNameTextView, R.id.replyNameTextView, R.id.footerTextView}) {
        View v = id == View.NO_ID ? row : row.findViewById(id);
        names.add(v instanceof TextView ? ((TextView) v).getText().toString() : null);
      }
    }
    names.removeIf(n -> n == null);
    return names;
  }

  /** The view of that id in an activity, dialog or view. */
  private static View find(Object root, int id) {
    // Anything that is neither Activity nor AlertDialog is cast to View and fails with
    // ClassCastException otherwise.
    return root instanceof Activity ? ((Activity) root).findViewById(id)
        : root instanceof AlertDialog ? ((AlertDialog) root).findViewById(id) : ((View) root).findViewById(id);
  }

  private static void click(Object root, int id) {
    // performClick returns false when no listener is attached, so the assertion catches controls
    // that do nothing.
    assertTrue(find(root, id).performClick());
  }

  private static boolean shown(Object root, int id) {
    return find(root, id).getVisibility() == View.VISIBLE;
  }

  private static String text(Object root, int id) {
    return ((TextView) find(root, id)).getText().toString();
  }

  /** The HTML that HtmlParser put in the holder's page. */
  private static String html(ViewGroup holder) {
    // The holder's first child is the WebView, and the HTML is the data of its last
    // loadDataWithBaseURL call.
    return shadowOf((WebView) holder.getChildAt(0)).getLastLoadDataWithBaseURL().data;
  }

  /** Waits (20 s at most) until the value is the expected one, then asserts it. */
  private static void await(Object expected, Callable<Object> actual) throws Exception {
    Object value = null;
    // Polls every 50 ms, with the sleep placed in the loop's update step, until the 20000 ms
    // deadline passes.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      Harness.waitFor(() -> true);
      try {
        value = actual.call();
      } catch (Exception e) {
        // A failing read (a missing view, wrong cast or null drawable) becomes the value, so the
        // loop keeps retrying and a timeout reports the exception.
        value = e;
      }
      // expected must not be null; boxed numbers and lists compare by value, so 48 equals the
      // boxed width and List.of equals an ArrayList with the same elements.
      if (expected.equals(value)) {
        return;
      }
    }
    // Reached only on timeout, failing with the last value read.
    assertEquals(expected, value);
  }
}
