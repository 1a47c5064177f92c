/*
 * Covers the friends screens end to end: the friends list and its search, pending friend requests
 * with accept and reject, and upcoming birthdays with a birthday scrap, each driven through the
 * real screens and checked against the server's JSON state. view() resolves ids on the current
 * tab's child activity when the screen is a tab host, and rows() waits until a list's adapter has
 * an exact count before building its row views. answer() joins clicking a request's button,
 * confirming the dialog and waiting for the toast, which accept and reject share. settle() after
 * each test keeps background work from crossing into the next.
 */
package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.Utilities;

/** Issue 9: friends, friend requests and birthdays, through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

  /** A view of the screen the user sees: the current tab's in a tab host. */
  private static View view(Activity screen, int id) {
    // A tab host's own views hold no list contents; the ids live in the child activity of the
    // selected tab.
    if (screen instanceof ActivityGroup) {
      screen = ((ActivityGroup) screen).getLocalActivityManager().getCurrentActivity();
    }
    return screen.findViewById(id);
  }

  /** The rows a list shows once its adapter is set and has the given count. */
  private static List<View> rows(Activity host, int listId, int count) throws Exception {
    ListView list = (ListView) view(host, listId);
    // Waiting for an exact count, not just a set adapter, makes a count of 0 wait until the list
    // has really emptied.
    Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    List<View> rows = new ArrayList<View>();
    ListAdapter a = list.getAdapter();
    for (int i = 0; i < count; i++) {
      // getView with a null convertView builds each row even if the screen never laid it out.
      rows.add(a.getView(i, null, list));
    }
    return rows;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static List<String> names(List<View> rows, int id) {
    List<String> l = new ArrayList<String>();
    for (View row : rows) {
      // A plain TextView row is an empty-list message; callers that expect only such rows pass 0
      // as the id.
      l.add(row instanceof TextView ? ((TextView) row).getText().toString() : text(row, id));
    }
    return l;
  }

  private static String friendsList(Activity host, int count) throws Exception {
    return names(rows(host, R.id.friendsListView, count), R.id.friendNameTextView).toString();
  }

  /** Home, then its Friends button, on the tab of that label. */
  private static FriendsActivity friendsTab(HomescreenActivity home, String tab) {
    home.findViewById(R.id.friendsButton).performClick();
    FriendsActivity friends = Harness.open(FriendsActivity.class);
    // Tabs are chosen by their label tag, which also starts that tab's activity.
    friends.getTabHost().setCurrentTabByTag(tab);
    return friends;
  }

  /** Answers the request on the only row with that button and the confirmation's Yes; the toast shown. */
  private static String answer(FriendsActivity friends, int button, String question) throws Exception {
    // Only one request is pending in the data, so the first row is the one to answer.
    rows(friends, R.id.pendingFriendsListView, 1).get(0).findViewById(button).performClick();
    // Harness.confirm returns the dialog's message, which checks that the right question was asked
    // before Yes was tapped.
    assertEquals(question, Harness.confirm());
    Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    // After the answer the list shows a single plain row with the empty message.
    assertEquals("[No pending friend requests.]", names(rows(friends, R.id.pendingFriendsListView, 1), 0).toString());
    return ShadowToast.getTextOfLatestToast();
  }

  @After
  public void settle() throws Exception {
    Harness.settle();
  }

  @Test
  public void friendsListFromHomeAndProfileSearchesAndOpensAFriend() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    home.findViewById(R.id.friendsButton).performClick();
    FriendsActivity friends = Harness.open(FriendsActivity.class);
    // On the signed-in person's own friends screen there are three tabs: friends, requests and
    // birthdays.
    assertEquals(3, friends.getTabHost().getTabWidget().getTabCount());
    assertEquals("[Bob Santos, Carol Lima, Dave Costa]", friendsList(friends, 3));
    EditText search = (EditText) view(friends, R.id.friendSearchEditText);
    search.setText("zzz");
    // A search matching nobody leaves an adapter with zero rows, which rows() waits for.
    assertEquals("[]", friendsList(friends, 0));
    // "sAn" still matches one friend, so the search ignores case.
    search.setText("sAn");
    rows(friends, R.id.friendsListView, 1).get(0).performClick();
    ProfileHostActivity bob = Harness.open(ProfileHostActivity.class);
    assertEquals("102", bob.getIntent().getStringExtra("id"));
    // The row click hands on the friend's given name as well as the id.
    assertEquals("Bob", bob.getIntent().getStringExtra("friendGivenName"));

    TextView count = (TextView) view(bob, R.id.friendsCountLabel);
    Harness.waitFor(() -> count.getText().toString().equals("2 friends"));
    view(bob, R.id.friendsButton).performClick();
    FriendsActivity bobs = Harness.open(FriendsActivity.class);
    // Another person's friends screen has only the friends tab.
    assertEquals(1, bobs.getTabHost().getTabWidget().getTabCount());
    assertEquals("[Alice Silva, Dave Costa]", friendsList(bobs, 2));
  }

  @Test
  public void pendingRequestsOpenFromTheNotificationWithPhotoNameAndNote() throws Exception {
    Harness.signIn("alice@gmail.com");
    // A second home screen built with the notification's extra; it starts the friends screen on
    // the Requests tab.
    Robolectric.buildActivity(HomescreenActivity.class,
        new Intent().putExtra("toFriendRequest", true)).setup();
    FriendsActivity friends = Harness.open(FriendsActivity.class);
    assertEquals("Requests", friends.getTabHost().getCurrentTabTag());
    View row = rows(friends, R.id.pendingFriendsListView, 1).get(0);
    assertEquals("Erin Rocha", text(row, R.id.pendingFriendNameTextView));
    assertEquals("Hi Alice, remember me from school?", text(row, R.id.requestMessageBodyTextView));
    ImageView photo = (ImageView) row.findViewById(R.id.pendingFriendProfileImageView);
    // The photo starts as the nophoto placeholder and is replaced when the image has loaded.
    Harness.waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.nophoto);
  }

  @Test
  public void acceptingARequestMakesTheFriendshipAndHomeFollows() throws Exception {
    // Sets up without signIn so that the home screen is built through a controller that can be
    // paused and restarted below.
    Harness.setUp("alice@gmail.com");
    ActivityController<HomescreenActivity> controller = Robolectric.buildActivity(HomescreenActivity.class).setup();
    HomescreenActivity home = controller.get();
    TextView badge = (TextView) home.findViewById(R.id.pendingFriendsBadge);
    TextView count = (TextView) home.findViewById(R.id.friendsCountTextView);
    // Badge and friend count both come from the home screen's loads: 3 pending, 3 friends.
    Harness.waitFor(() -> badge.getText().toString().equals("3") && count.getText().toString().equals("(3)"));
    FriendsActivity friends = friendsTab(home, "Friends");
    assertEquals("[Bob Santos, Carol Lima, Dave Costa]", friendsList(friends, 3));
    friends.getTabHost().setCurrentTabByTag("Requests");
    // Home is stopped before the answer, so the changed counts below can only come from its reload
    // on restart.
    controller.pause().stop();
    assertEquals("Friend request accepted.", answer(friends, R.id.acceptButton, "Accept this friend request?"));
    JSONObject server = Harness.state();
    // The accepted request becomes a friendship pair of the signed-in person, 101, with the
    // requester, 105.
    assertTrue(server.getJSONArray("friends").toString().contains("[\"101\",\"105\"]"));
    assertEquals(0, server.getJSONArray("requests").length());
    friends.getTabHost().setCurrentTabByTag("Friends");
    assertEquals("[Bob Santos, Carol Lima, Dave Costa, Erin Rocha]", friendsList(friends, 4));

    controller.restart().resume();
    // On restart home reloads: the badge goes from 3 to 2 and the friend count from 3 to 4.
    Harness.waitFor(() -> badge.getText().toString().equals("2") && count.getText().toString().equals("(4)"));
  }

  @Test
  public void requestsThatCannotBeLoadedShowNoList() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    Harness.unreachable(() -> {
      ListView requests = (ListView) view(friendsTab(home, "Requests"), R.id.pendingFriendsListView);
      Harness.waitFor(() -> ShadowToast.showedToast("Something went wrong. Please try again."));
      Harness.settle();
      // The failed load sets no adapter at all, so no list is shown.
      assertNull(requests.getAdapter());
    });
  }

  @Test
  public void rejectingARequestDropsIt() throws Exception {
    FriendsActivity friends = friendsTab(Harness.signIn("alice@gmail.com"), "Requests");
    assertEquals("Friend request rejected.", answer(friends, R.id.rejectButton, "Reject this friend request?"));
    JSONObject server = Harness.state();
    assertEquals(0, server.getJSONArray("requests").length());
    // Rejecting removes the request without adding the friendship pair.
    assertFalse(server.getJSONArray("friends").toString().contains("\"101\",\"105\""));
  }

  @Test
  public void upcomingBirthdaysMarkToday() throws Exception {
    FriendsActivity friends = friendsTab(Harness.signIn("alice@gmail.com"), "Birthdays");
    List<View> rows = rows(friends, R.id.birthdayListView, 2);
    assertEquals("[Bob Santos, Carol Lima]", names(rows, R.id.birthdayProfileNameTextView).toString());
    assertEquals("has a birthday today!", text(rows.get(0), R.id.birthdayProfileDateTextView));
    // The row of a birthday falling today gets the light yellow background.
    assertEquals(friends.getResources().getColor(R.color.orkut_light_yellow),
        ((ColorDrawable) rows.get(0).getBackground()).getColor());
    // Computed from the device clock in the time zone setUp chose, so the expected date matches
    // what the app shows.
    Calendar in5 = Calendar.getInstance();
    in5.add(Calendar.DAY_OF_YEAR, 5);
    assertEquals("has a birthday on " + new SimpleDateFormat("MMMM d").format(in5.getTime()),
        text(rows.get(1), R.id.birthdayProfileDateTextView));

    // The friends screen's signed-in identity is reset before signing in as a second person.
    Utilities.resetSelf(friends);
    FriendsActivity bobs = friendsTab(Harness.signIn("bob@gmail.com"), "Birthdays");
    // The second person has no upcoming birthdays, so a single plain message row shows.
    assertEquals("[No upcoming birthdays.]", names(rows(bobs, R.id.birthdayListView, 1), 0).toString());
  }

  @Test
  public void birthdayScrapLandsInTheFriendsScrapbook() throws Exception {
    FriendsActivity friends = friendsTab(Harness.signIn("alice@gmail.com"), "Birthdays");
    rows(friends, R.id.birthdayListView, 2).get(0).findViewById(R.id.sendScrapTextView).performClick();
    // The composer's result goes to the Birthdays tab's activity, which asked for it; privacy
    // position 0.
    Harness.post(friends.getLocalActivityManager().getCurrentActivity(), Harness.open(MessageActivity.class),
        "Happy birthday, Bob!", 0);

    JSONArray activities = Harness.state().getJSONArray("activities");
    // The server appends new activities, so the last one is the scrap just sent.
    JSONObject scrap = activities.getJSONObject(activities.length() - 1);
    assertEquals("Happy birthday, Bob!", scrap.getString("content"));
    assertEquals("101", scrap.getString("actor"));
    assertEquals("[\"102\"]", scrap.getJSONArray("to").toString());
  }
}
