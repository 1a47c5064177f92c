/*
 * Drives the community screens end to end under Robolectric: each test signs in through Harness,
 * builds screens from the Intents the app really started, waits for the app's background HTTP work
 * against the test server, and checks both what the screens show and the server's JSON state
 * afterwards. texts() and rows() flatten a view tree into "|"-separated strings, one line per list
 * row, so a whole page compares as one string. tab() selects a tab and returns the child activity
 * its host started. settle() after every test keeps one test's background work from running into
 * the next test's fresh server data.
 */
package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.model.CommunityTopic;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The community jobs through the real screens against the stand-in server, signed in as Alice. */
@RunWith(RobolectricTestRunner.class)
public class CommunitiesTest {
  private static final int LIST = R.id.communitiesListView;
  /**
   * Set anew before every test by signIn(); the home screen is the entrance for the tests that
   * start from it.
   */
  private HomescreenActivity home;

  @Before
  public void signIn() throws Exception {
    // Harness.signIn starts from a fresh process state and freshly reloaded server data, so tests
    // do not depend on each other's writes.
    home = Harness.signIn("alice@gmail.com");
  }

  @After
  public void settle() throws Exception {
    // Without this, a task still running could post results or write to the server while the next
    // test has already reset it.
    Harness.settle();
  }

  @Test
  public void listsOwnAndPersonsCommunitiesAndFiltersByName() throws Exception {
    home.findViewById(R.id.communitiesButton).performClick();
    // Harness.open consumes the Intent the button click started, so each started screen can be
    // opened only once.
    ListView own = list(Harness.open(CommunitiesActivity.class), LIST);
    // The signed-in person belongs to one community; every row ends with "|" after its single text
    // and "\n" after the row.
    assertEquals("Java Developers|\n", rows(own));
    ProfileHostActivity profile = start(ProfileHostActivity.class, new Intent().putExtra("id", "104"));
    Activity dave = tab(profile, 0);
    // The count label begins with "2 " only once that profile's communities have loaded; clicking
    // the button earlier could start the list before it has the data.
    Harness.waitFor(() -> texts(dave.findViewById(R.id.communitiesCountLabel)).startsWith("2 "));
    dave.findViewById(R.id.communitiesButton).performClick();
    // Opened from the profile rather than from home, the list holds that profile's communities,
    // not the signed-in person's.
    CommunitiesActivity daves = Harness.open(CommunitiesActivity.class);
    ListView list = list(daves, LIST);
    assertEquals("Java Developers|\nPhotography|\n", rows(list));
    ((TextView) daves.findViewById(R.id.communitiesSearchEditText)).setText("PHO");
    assertEquals("Photography|\n", rows(list));
    // getView builds the row afresh; its click starts the community host with the row's
    // communityId extra, read back by opened().
    list.getAdapter().getView(0, null, list).performClick();
    assertEquals("CommunityHostActivity 1003", opened(started(daves), "communityId"));
  }

  @Test
  public void communityShowsHeaderAndDescription() throws Exception {
    CommunityHostActivity host = community("1001");
    Activity desc = tab(host, 1);
    // The description and the add-topic holder come from separate loads; waiting for both keeps
    // the header and details checks below from racing either one.
    Harness.waitFor(() -> texts(desc.findViewById(R.id.mainPanel)).contains("Brazil")
        && host.findViewById(R.id.addTopicHolder).getVisibility() == View.VISIBLE);
    View header = desc.findViewById(R.id.community_header);
    assertEquals("Java Developers|", texts(header));
    ImageView photo = header.findViewById(R.id.communityImageView);
    // The photo starts as the nophoto placeholder resource and is replaced once the image arrives.
    Harness.waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.nophoto);
    String details = texts(desc.findViewById(R.id.mainPanel));
    // (?s) lets .* cross line breaks in the WebView text; each "|" is escaped because it ends
    // every shown text.
    assertTrue(details, details.matches("(?s).*\\|6 members\\|.*\\|Brazil\\|.*\\|Computers & Internet\\|"
        + ".*\\|May 10, 2004.*\\|For people who write Java\\.\\|"));
  }

  @Test
  public void joinsAndLeavesCommunity() throws Exception {
    home.findViewById(R.id.communitiesButton).performClick();
    // Taken once and reused: each start() below builds a new list screen from it, so the second
    // one reloads memberships after the join.
    Intent ownList = started(home);
    assertEquals("Java Developers|\n", rows(list(start(CommunitiesActivity.class, ownList), LIST)));
    CommunityHostActivity host = community("1003");
    Activity topics = tab(host, 0);
    View join = topics.findViewById(R.id.joinButton);
    // The name and the membership come from two loads.
    Harness.waitFor(() -> texts(topics.findViewById(R.id.community_header)).equals("Photography|Join|"));
    join.performClick();
    // confirm() taps Yes on the join dialog and idles the main looper so the join request starts.
    Harness.confirm();
    assertEquals("You joined the community.", ShadowToast.getTextOfLatestToast());
    Harness.waitFor(() -> join.getVisibility() == View.GONE
        && host.findViewById(R.id.addTopicHolder).getVisibility() == View.VISIBLE);
    // community(2) is the third entry of the server's communities array, picked by position; "101"
    // is the signed-in person's id, as the author checks below show.
    assertTrue(community(2).get("members").toString().contains("101"));
    assertEquals("Java Developers|\nPhotography|\n",
        rows(list(start(CommunitiesActivity.class, ownList), LIST)));
    // The options menu item with id 20, once confirmed, produces the "left" toast; the join button
    // then shows again.
    shadowOf(topics).clickMenuItem(20);
    Harness.confirm();
    assertEquals("You left the community.", ShadowToast.getTextOfLatestToast());
    Harness.waitFor(() -> join.getVisibility() == View.VISIBLE);
    assertFalse(community(2).get("members").toString().contains("101"));
  }

  @Test
  public void topicsPageAndOpenAlsoFromALink() throws Exception {
    Activity topics = tab(community("1001"), 0);
    ListView list = list(topics, R.id.communityTopicsListView);
    // One header row, four topics, then the footer that loads the next page; a closed topic
    // carries a trailing "Closed" text.
    assertEquals("Java Developers|\nAndroid tips|Last update: Aug 10, 2011|2 replies|\n"
        + "Welcome|Last update: Aug 8, 2011|17 replies|\nJobs|Last update: Jul 15, 2011|No replies|\n"
        + "Old announcements|Last update: Jul 1, 2011|1 reply|Closed|\nLoad more topics|\n",
        rows(list));
    // The footer is found by its "footer" tag because its position moves as pages are added.
    list.findViewWithTag("footer").findViewById(R.id.footerTextView).performClick();
    // The last page: no more footer.
    Harness.waitFor(() -> rows(list).endsWith("Events|Last update: Jun 2, 2011|1 reply|\n"));
    // Position 3 counts the header row at 0, so this is the third topic, "Jobs".
    list.getAdapter().getView(3, null, list).findViewById(R.id.content_holder).performClick();
    Intent jobs = started(topics);
    assertEquals("Jobs", ((CommunityTopic) jobs.getSerializableExtra("topic")).getTitle());
    ListView replies = start(CommunityMessagesActivity.class, jobs)
        .findViewById(R.id.communityMessagesListView);
    // A topic with no replies shows a single plain row instead of message rows.
    Harness.waitFor(() -> rows(replies).equals("No replies yet.|\n"));
    // A link to a community topic opens the community, and that topic's messages.
    home.jumpTo("http://www.orkut.com/Main#CommMsgs?cmm=1001&tid=12");
    CommunityHostActivity linked = Harness.open(CommunityHostActivity.class);
    // The host opened from the link starts the messages screen by itself once the topics are in,
    // so the test waits for that start before reading it.
    Harness.waitFor(() -> shadowOf((Activity) linked).peekNextStartedActivity() != null);
    Intent topic = started(linked);
    assertEquals("Android tips", ((CommunityTopic) topic.getSerializableExtra("topic")).getTitle());
  }

  @Test
  public void createsTopicAndRefusesEmptySubject() throws Exception {
    CommunityHostActivity host = community("1001");
    Activity topics = tab(host, 0);
    ListView list = list(topics, R.id.communityTopicsListView);
    Harness.waitFor(() -> host.findViewById(R.id.addTopicHolder).getVisibility() == View.VISIBLE);
    host.findViewById(R.id.addTopicHolder).performClick();
    CommunityMessageActivity composer = Harness.open(CommunityMessageActivity.class);
    ((TextView) composer.findViewById(R.id.bodyEditText)).setText("Who is in?");
    composer.findViewById(R.id.postButtonHolder).performClick();
    assertEquals("This field cannot be empty.", ShadowToast.getTextOfLatestToast());
    assertFalse(composer.isFinishing());
    assertEquals(5, community(0).getJSONArray("topics").length());
    ((TextView) composer.findViewById(R.id.titleEditText)).setText("Meetups 2012");
    composer.findViewById(R.id.postButtonHolder).performClick();
    // The composer's result goes to the topics tab, which started it; the tab then reloads and
    // shows the new topic under the header.
    Harness.returnResult(topics, composer);
    Harness.waitFor(() -> rows(list).contains("Java Developers|\nMeetups 2012|"));
    // The new topic is appended after the five from the data file, hence index 5.
    JSONObject topic = community(0).getJSONArray("topics").getJSONObject(5);
    assertEquals("Meetups 2012 Who is in? 101",
        topic.get("title") + " " + topic.get("body") + " " + topic.get("author"));
  }

  @Test
  public void readsTopicMessagesAndPagesBack() throws Exception {
    ListView list = list(topic("11", "Welcome"), R.id.communityMessagesListView);
    // 16 rows once the newest page is in: the header plus the loaded messages; loading older ones
    // below brings the count to 18.
    Harness.waitFor(() -> list.getAdapter().getCount() == 16);
    String page = rows(list);
    assertTrue(page, page.startsWith("Welcome||Load 15 older replies|\nAlice Silva|Re: Welcome|"));
    assertTrue(page,
        page.endsWith("Frank Alves|Re: Welcome|Aug 8, 2011, 8:00 AM|Last word.|Refresh|\n"));
    assertEquals("Welcome|", texts(list.getRootView().findViewById(R.id.titleTextView)));
    // The "load older" link sits in the header row; after it is used the header row shows no link
    // text ("Welcome||").
    list.getAdapter().getView(0, null, list).findViewById(R.id.previousTextView).performClick();
    Harness.waitFor(() -> list.getAdapter().getCount() == 18);
    assertTrue(rows(list).startsWith(
        "Welcome||\nBob Santos|Re: Welcome|Aug 1, 2011, 8:00 AM|Hi, I'm Bob.|\n"));
  }

  @Test
  public void repliesToTopicWithoutRepliesAndDeletesOwnMessage() throws Exception {
    CommunityMessagesActivity messages = topic("14", "Jobs");
    ListView list = list(messages, R.id.communityMessagesListView);
    Harness.waitFor(() -> rows(list).equals("No replies yet.|\n"));
    messages.findViewById(R.id.messageReply).performClick();
    CommunityMessageActivity composer = Harness.open(CommunityMessageActivity.class);
    ((TextView) composer.findViewById(R.id.titleEditText)).setText("Re: Jobs");
    ((TextView) composer.findViewById(R.id.bodyEditText)).setText("Hiring in Recife.");
    composer.findViewById(R.id.postButtonHolder).performClick();
    // Sent while the server can't be reached: told as failed, not as posted; then sent again.
    Harness.unreachable(() -> {
      // The first delivery of the composer's result makes the app post while the server property
      // points at a closed port, so the post fails and a connection toast shows.
      Harness.returnResult(messages, composer);
      Harness.waitFor(() -> "Could not connect to orkut. Please try again."
          .equals(ShadowToast.getTextOfLatestToast()));
    });
    // Handing the same result back again resends the same reply, now to the reachable server.
    Harness.returnResult(messages, composer);
    Harness.waitFor(() -> rows(list).startsWith("Jobs||\nAlice Silva|Re: Jobs|"));
    assertTrue(rows(list).endsWith("|Hiring in Recife.|Refresh|\n"));
    // The "posted" toast may come after the list refresh; settling first makes it the latest
    // toast.
    Harness.settle();
    assertEquals("Message posted.", ShadowToast.getTextOfLatestToast());
    // messages(3) reads topic index 3 of the first community, the "Jobs" topic opened above.
    JSONObject reply = messages(3).getJSONObject(0);
    assertEquals("101 Re: Jobs Hiring in Recife.",
        reply.get("author") + " " + reply.get("subject") + " " + reply.get("body"));
    // Row 1 is the first message after the header; its delete icon is visible for the signed-in
    // person's own reply.
    View delete = list.getAdapter().getView(1, null, list).findViewById(R.id.deleteMessageImageView);
    assertEquals(View.VISIBLE, delete.getVisibility());
    delete.performClick();
    Harness.confirm();
    Harness.waitFor(() -> rows(list).equals("No replies yet.|\n"));
    assertEquals(0, messages(3).length());
  }

  @Test
  public void pollsShowStateAndTakeSingleAndMultipleVotes() throws Exception {
    Activity polls = tab(community("1001"), 2);
    ListView list = list(polls, R.id.communityPollsListView);
    // Rows show each poll's total votes; a closed poll ends with "Closed" and one already voted in
    // with "You voted".
    assertEquals("Java Developers|\nBest IDE?|Last update: Sep 1, 2011|6 votes.|\n"
        + "Which languages do you use?|Last update: Sep 2, 2011|7 votes.|\n"
        + "Meetup in March?|Last update: Feb 1, 2011|7 votes.|Closed|\n"
        + "Tabs or spaces?|Last update: Aug 20, 2011|5 votes.|You voted|\n", rows(list));
    // Single choice: the second option tapped replaces the first; "show my vote" left unticked.
    ListView best = vote(polls, list, 1, false, 2, 1);
    // Best IDE had 6 votes; this vote makes 7, so 4/7 shows as 57%, 1/7 as 14% and 2/7 as 29%.
    Harness.waitFor(() -> rows(best).contains("|Pick one.|\nEclipse|(57%, 4 votes)|\n"
        + "NetBeans|(14%, 1 vote)|\nIntelliJ|(29%, 2 votes)|\nYour vote is not visible to others.|"));
    // Multiple choice: Kotlin checked and unchecked again; "show my vote" ticked.
    ListView languages = vote(polls, list, 2, true, 1, 2, 2, 3);
    // Two options were chosen, so the total goes from 7 to 9 and shares are of 9: 5/9 = 56%, 1/9 =
    // 11%, 3/9 = 33%.
    Harness.waitFor(() -> rows(languages).contains("Java|(56%, 5 votes)|\nKotlin|(11%, 1 vote)|\n"
        + "Python|(33%, 3 votes)|\nYour vote is visible to others.|"));
    JSONArray voted = community(0).getJSONArray("polls");
    // The server keeps each voter's chosen option indexes: one for the single-choice poll, two for
    // the multiple-choice one.
    assertEquals("[1] [1,3]", voted.getJSONObject(0).getJSONObject("voters").get("101") + " "
        + voted.getJSONObject(1).getJSONObject("voters").get("101"));
    // The polls tab reloads after each vote result: Best IDE goes 6 to 7 votes, the languages poll
    // 7 to 9.
    Harness.waitFor(() -> rows(list).contains("|7 votes.|You voted|\nWhich languages")
        && rows(list).contains("|9 votes.|You voted|\nMeetup"));
    // Closed, and already voted: the results and no vote.
    assertTrue(rows(vote(polls, list, 3, false)).contains("Yes|(71%, 5 votes)|\nNo|(29%, 2 votes)|\n\n"));
    assertTrue(rows(vote(polls, list, 4, false))
        .contains("Spaces|(60%, 3 votes)|\nYour vote is visible to others.|"));
  }

  @Test
  public void membersPageFriendsOpenProfileAndHiddenMembers() throws Exception {
    Activity desc = tab(community("1001"), 1);
    // The pink arrow shows once the members are known to be visible; only then does tapping the
    // count open the members screen.
    Harness.waitFor(() -> desc.findViewById(R.id.membersArrowPink).getVisibility() == View.VISIBLE);
    desc.findViewById(R.id.memberCountHolder).performClick();
    CommunityMembersActivity members = Harness.open(CommunityMembersActivity.class);
    ListView all = list(tab(members, 0), R.id.membersListView);
    String first = "Alice Silva|\nBob Santos|\nCarol Lima|\nDave Costa|\nLoad more members|\n";
    assertEquals(first, rows(all));
    // A reload shows the first page again.
    Object shown = all.getAdapter();
    members.findViewById(R.id.reloadHolder).performClick();
    Harness.waitFor(() -> all.getAdapter() != shown);
    assertEquals(first, rows(all));
    // The footer loads the second page, which is appended after the first four members.
    all.findViewWithTag("footer").findViewById(R.id.footerTextView).performClick();
    Harness.waitFor(() -> rows(all).endsWith("Dave Costa|\nErin Rocha|\nFrank Alves|\n"));
    all.getAdapter().getView(1, null, all).performClick();
    // Row 1 is the second member; its tap starts the profile host with the "id" extra.
    assertEquals("ProfileHostActivity 102", opened(started(members), "id"));
    // Tab 1 lists only those members who are also the signed-in person's friends.
    ListView friends = list(tab(members, 1), R.id.membersListView);
    assertEquals("Bob Santos|\nCarol Lima|\nDave Costa|\n", rows(friends));
    // Community 1002 hides its members: the count is plain text that opens nothing.
    CommunityHostActivity samba = community("1002");
    Activity hidden = tab(samba, 1);
    // Nothing on screen changes to wait for, so settling lets all loads finish before the checks.
    Harness.settle();
    assertTrue(texts(hidden.findViewById(R.id.mainPanel)).contains("2 members"));
    assertFalse(hidden.findViewById(R.id.memberCountHolder).hasOnClickListeners());
    assertEquals(View.GONE, hidden.findViewById(R.id.membersArrowPink).getVisibility());
    // No toast means the hidden members were handled without an error being shown.
    assertNull(ShadowToast.getTextOfLatestToast());
  }

  private static <T extends Activity> T start(Class<T> screen, Intent intent) {
    // setup() runs the activity through create, start and resume, so the screen starts its loads
    // at once.
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  private static Intent started(Activity from) {
    // Removes the Intent from the activity's queue of started screens, so a second call returns
    // the next one.
    return shadowOf(from).getNextStartedActivity();
  }

  /** The started screen's simple name and the extra it was given. */
  private static String opened(Intent intent, String extra) {
    // The greedy ".*\\." drops everything up to the last dot, leaving the simple class name.
    return intent.getComponent().getClassName().replaceAll(".*\\.", "") + " "
        + intent.getStringExtra(extra);
  }

  /**
   * Builds the screen for a community id; community(int) below instead reads the server's JSON
   * entry by array position.
   */
  private static CommunityHostActivity community(String id) {
    return start(CommunityHostActivity.class, new Intent().putExtra("communityId", id));
  }

  /** The messages screen as openTopic starts it for a topic of community 1001. */
  private static CommunityMessagesActivity topic(String id, String title) throws Exception {
    // Builds the Intent the app builds for a topic of community 1001, with replying allowed.
    return start(CommunityMessagesActivity.class, new Intent().putExtra("communityId", "1001")
        .putExtra("topic", new CommunityTopic("{\"id\":\"" + id + "\",\"title\":\"" + title + "\"}"))
        .putExtra("topicCanReply", true));
  }

  private static Activity tab(TabActivity host, int index) {
    // Setting the current tab makes the real TabHost start that tab's activity through the host's
    // LocalActivityManager, whose current activity is then returned.
    host.getTabHost().setCurrentTab(index);
    return host.getLocalActivityManager().getCurrentActivity();
  }

  private static ListView list(Activity screen, int id) throws InterruptedException {
    ListView list = screen.findViewById(id);
    // Waits for a non-empty adapter; a list that stays empty fails here after Harness.waitFor's 20
    // s limit.
    Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    return list;
  }

  /**
   * Opens the poll of that row; taps those option rows, ticks "show my vote" if shown, and votes, or
   * finds no vote button.
   */
  private static ListView vote(Activity polls, ListView list, int row, boolean shown, int... options)
      throws Exception {
    // Opens the vote screen from the poll's row in the polls tab.
    list.getAdapter().getView(row, null, list).findViewById(R.id.content_holder).performClick();
    CommunityPollVoteActivity screen = Harness.open(CommunityPollVoteActivity.class);
    ListView rows = list(screen, R.id.pollVoteOptionAllListView);
    View button = screen.findViewById(R.id.votePollButton);
    // The vote button shows only where a vote can still be cast, which is when the test passes
    // options to tap.
    assertEquals(options.length > 0 ? View.VISIBLE : View.GONE, button.getVisibility());
    for (int option : options) {
      // getChildAt taps the row views the list actually holds, so each tap changes the shown
      // state; a repeated index ticks and then unticks the same row.
      rows.getChildAt(option).findViewById(R.id.poll_vote_row).performClick();
    }
    if (shown) {
      screen.findViewById(R.id.voteVisibleCheckBoxText).performClick();
    }
    if (options.length > 0) {
      button.performClick();
      // The screen sets result code 1001 once its vote is done; returning that result to the polls
      // tab makes the tab reload.
      Harness.waitFor(() -> shadowOf(screen).getResultCode() == 1001);
      Harness.returnResult(polls, screen);
    }
    // The vote screen's option list, which then shows the results with percentages.
    return rows;
  }

  private static JSONObject community(int index) throws Exception {
    // Reads the server's whole state each time, so the values reflect writes made by the app up to
    // now.
    return Harness.state().getJSONArray("communities").getJSONObject(index);
  }

  private static JSONArray messages(int topic) throws Exception {
    return community(0).getJSONArray("topics").getJSONObject(topic).getJSONArray("messages");
  }

  /** The texts a user sees in a view tree, "|" after each; a WebView gives the text it shows. */
  private static String texts(View v) {
    // An invisible or missing view gives "", and so do all its children, so hidden parts never
    // show up in the compared strings.
    if (v == null || v.getVisibility() != View.VISIBLE) {
      return "";
    } else if (v instanceof WebView) {
      ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
      // Drops the <head> block, then every tag; (?s) lets the head match span lines, leaving the
      // shown text followed by one "|".
      return html == null ? "" : html.data.replaceAll("(?s)<head>.*</head>|<[^>]*>", "") + "|";
    } else if (v instanceof TextView) {
      return ((TextView) v).getText() + "|";
    }
    String s = "";
    // A view that is neither a TextView nor a ViewGroup adds nothing.
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      s += texts(((ViewGroup) v).getChildAt(i));
    }
    return s;
  }

  /** Every row of a list (headers and footers too), one line each. */
  private static String rows(ListView list) {
    String s = "";
    // getView with a null convertView builds every row anew, including rows the screen never laid
    // out.
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      s += texts(list.getAdapter().getView(i, null, list)) + "\n";
    }
    return s;
  }
}
