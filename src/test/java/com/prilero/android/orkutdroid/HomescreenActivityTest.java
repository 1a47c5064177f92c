/*
 * Drives HomescreenActivity and the screens it opens under Robolectric, against the server whose
 * URL Harness.server() gives, by choosing or signing in an account and then clicking buttons or
 * calling onOptionsItemSelected. Server work runs in the background, so each assertion on loaded
 * data first polls with Harness.waitFor instead of reading at once. The text helper returns an
 * empty string for a hidden view, which lets a wait treat "empty" as "not loaded yet". The menu
 * helper builds a fresh options menu so that items can be found by id and passed to the activity.
 */
package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.google.orkut.orkroid.OrkroidSignupActivity;
import com.google.orkut.orkroid.SelectAccountActivity;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and the home screen against the stand-in server: the account chooser, sign-up, the home
 * counts and buttons, its menu, notification extras and the Help item of the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomescreenActivityTest {

  /**
   * Returns "" for any view not VISIBLE (GONE or INVISIBLE) and the view's text otherwise, so a
   * count field hidden until its load ends reads as empty; the cast fails if the id is not a
   * TextView.
   */
  private static String text(Activity a, int id) {
    View v = a.findViewById(id);
    return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
  }

  @After
  public void settle() throws Exception {
    Harness.settle();
  }

  @Test
  public void firstLaunchChoosesTheAccountInTheAppsChooser() throws Exception {
    Harness.setUp("alice@gmail.com");
    // With no saved account name, the start goes to the account chooser instead of straight to a
    // home screen.
    Utilities.setAccountName(null);
    Harness.addAccount("bob@gmail.com");
    Harness.addAccount("alice@youtube.com", "tok-yt");
    HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
    SelectAccountActivity chooser = Harness.chooser(home);

    // The device holds three accounts here, but the chooser lists only two: the one from setUp
    // first, then the second gmail account, and not the account on the other domain.
    assertEquals(2, chooser.getListAdapter().getCount());
    assertEquals("alice@gmail.com", chooser.getListAdapter().getItem(0));
    assertEquals("bob@gmail.com", chooser.getListAdapter().getItem(1));
    TextView footer = (TextView) chooser.findViewById(R.id.footerTextView);
    assertEquals("Add account", footer.getText().toString());
    // The footer starts the system's add-account settings, and the chooser waits for that screen's
    // result.
    footer.performClick();
    Intent add = shadowOf(chooser).getNextStartedActivity();
    assertEquals(Settings.ACTION_ADD_ACCOUNT, add.getAction());
    // Back from the system's screen with a new account: the chooser lists it too.
    Harness.addAccount("carol@gmail.com");
    // A RESULT_OK from the add-account screen makes the chooser list the accounts again, so the
    // new one appears at index 2.
    shadowOf(chooser).receiveResult(add, Activity.RESULT_OK, null);
    assertEquals("carol@gmail.com", chooser.getListAdapter().getItem(2));

    Harness.choose(home, chooser, "bob@gmail.com");
    // Right after the choice the buttons are still disabled; they are enabled only once the
    // profile of the chosen account has loaded.
    assertFalse(home.findViewById(R.id.updatesButton).isEnabled());
    Harness.waitFor(() -> home.findViewById(R.id.updatesButton).isEnabled());
    assertEquals("bob@gmail.com", Utilities.getAccountName());
    // The self user id and given name come from the server's profile for the chosen account, not
    // from the account name.
    assertEquals("102", Utilities.getSelfUserId());
    assertEquals("Bob", Utilities.getSelfGivenName());
  }

  @Test
  public void anAccountWithoutProfileGetsTheSignUpLink() throws Exception {
    // This account has no profile on the server, so the start screen goes on to the sign-up screen
    // instead of home.
    Harness.setUp("nobody@gmail.com");
    HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
    // The sign-up screen is started for a result only after the profile lookup fails, so the test
    // polls for it.
    Harness.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
    IntentForResult signUp = shadowOf(home).getNextStartedActivityForResult();
    assertEquals(OrkroidSignupActivity.class.getName(), signUp.intent.getComponent().getClassName());
    OrkroidSignupActivity screen = Robolectric.buildActivity(OrkroidSignupActivity.class, signUp.intent)
        .setup().get();
    TextView message = (TextView) screen.findViewById(R.id.errorMsg);
    assertEquals(screen.getString(R.string.signUp), message.getText().toString());
    URLSpan[] link = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
    // Clicking the link's span opens the browser on the sign-up page, and the sign-up screen
    // finishes itself.
    link[0].onClick(message);
    Intent web = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, web.getAction());
    assertEquals("http://www.orkut.com/PreSignup", web.getDataString());
    assertTrue(screen.isFinishing());
  }

  @Test
  public void homeShowsTheServersCountsAndEachButtonOpensItsScreen() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    Harness.waitFor(() -> !text(home, R.id.scrapsCountTextView).isEmpty());
    // Each count is shown in parentheses, e.g. 3 friends read "(3)"; the wait above is on the
    // scraps count only, and the other counts are expected by the same point.
    assertEquals("(3)", text(home, R.id.friendsCountTextView));
    assertEquals("(6)", text(home, R.id.scrapsCountTextView));
    assertEquals("(4)", text(home, R.id.photosCountTextView));
    // Erin's friend request and the birthdays of Bob (today) and Carol (in 5 days).
    assertEquals("3", text(home, R.id.pendingFriendsBadge));

    // Parallel arrays: button i must start screen i, and every screen gets the signed-in user's
    // own id "101" in the "id" extra.
    Class<?>[] screens = {UpdatesActivity.class, ScrapsActivity.class, PhotosActivity.class,
        ProfileHostActivity.class, FriendsActivity.class, CommunitiesActivity.class};
    int[] buttons = {R.id.updatesButton, R.id.scrapsButton, R.id.photosButton, R.id.profileButton,
        R.id.friendsButton, R.id.communitiesButton};
    for (int i = 0; i < buttons.length; i++) {
      // checkedPerformClick, unlike performClick, also requires the button to be shown and
      // enabled, so a button left disabled fails here.
      assertTrue(shadowOf(home.<View>findViewById(buttons[i])).checkedPerformClick());
      Intent started = shadowOf(home).getNextStartedActivity();
      assertEquals(screens[i].getName(), started.getComponent().getClassName());
      assertEquals("101", started.getStringExtra("id"));
    }
  }

  @Test
  public void refreshReloadsTheCountsAfterTheServersDataChanged() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    Harness.waitFor(() -> text(home, R.id.scrapsCountTextView).equals("(6)"));
    // Without this settle, the cache write of the first load could land after the refresh's
    // eviction and serve the old count.
    Harness.settle(); // the counts shown are also written to the cache, which the refresh then evicts
    // The server's scrap count for this user goes from 6 to 7, so "(7)" can only appear if item 5
    // reloads from the server rather than from the cache.
    scrapFromBob();
    assertTrue(home.onOptionsItemSelected(menu(home).findItem(5)));
    Harness.waitFor(() -> text(home, R.id.scrapsCountTextView).equals("(7)"));
    // Offline, where no server answers, a refresh tells so and stops the spinner.
    Harness.settle();
    // A null active network makes the device report that it is offline.
    shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    ShadowToast.reset();
    // Inside Harness.unreachable the server does not answer, so the refresh has nothing to load.
    Harness.unreachable(() -> {
      home.onOptionsItemSelected(menu(home).findItem(5));
      Harness.waitFor(() -> ShadowToast.showedToast(home.getString(R.string.offline)));
      Harness.settle(); // the refresh's other load, the cached profile, may end after the toast
    });
    // After the failed refresh the spinner must be GONE, not left spinning.
    assertEquals(View.GONE, home.findViewById(R.id.progressSpinner).getVisibility());
  }

  @Test
  public void signOutShowsTheChooserAndAnotherAccountsHome() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    Harness.waitFor(() -> !text(home, R.id.scrapsCountTextView).isEmpty());
    Harness.addAccount("carol@gmail.com");
    RoboMenu menu = menu(home);
    assertEquals("Sign out", menu.findItem(6).getTitle().toString());
    // Item 6 clears the saved account name and starts the chooser for a result, which the test
    // polls for.
    home.onOptionsItemSelected(menu.findItem(6));
    Harness.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
    assertNull(Utilities.getAccountName());
    SelectAccountActivity chooser = Harness.chooser(home);

    Harness.choose(home, chooser, "carol@gmail.com");
    // The user id switches to "103" only after the profile of the newly chosen account has loaded,
    // and the buttons are enabled only after that; the friend count "(2)" then comes from that
    // account's data.
    Harness.waitFor(() -> "103".equals(Utilities.getSelfUserId()));
    Harness.waitFor(() -> home.findViewById(R.id.friendsButton).isEnabled());
    assertEquals("Carol", Utilities.getSelfGivenName());
    Harness.waitFor(() -> text(home, R.id.friendsCountTextView).equals("(2)"));
  }

  @Test
  public void legalNoticeTermsPrivacyAndRateOpenWhatTheyName() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    RoboMenu menu = menu(home);
    // Item 19 shows the legal notice as a dialog whose message begins with the legal_notice_header
    // string.
    home.onOptionsItemSelected(menu.findItem(19));
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(notice.isShowing());
    assertTrue(shadowOf(notice).getMessage().toString()
        .startsWith(home.getString(R.string.legal_notice_header)));

    // Each row is the menu item id, its expected title, and a part of the URL that its ACTION_VIEW
    // intent must contain.
    String[][] items = {{"10", "Terms of service", "additionalterms.orkut.html"},
        {"11", "Privacy policy", "privacy.orkut.html"},
        {"8", "Rate this app", "market://details?id=com.google.android.apps.orkut"}};
    for (String[] item : items) {
      assertEquals(item[1], menu.findItem(Integer.parseInt(item[0])).getTitle().toString());
      home.onOptionsItemSelected(menu.findItem(Integer.parseInt(item[0])));
      Intent view = shadowOf(home).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      // The data string is also passed as the assertion message, so a failure shows the URL
      // actually opened.
      assertTrue(view.getDataString(), view.getDataString().contains(item[2]));
    }
  }

  @Test
  public void notificationExtrasOpenTheirScreens() throws Exception {
    // home0 only signs in and serves as the Context for the intent; the screen under test is the
    // second HomescreenActivity, built with all four extras.
    HomescreenActivity home0 = Harness.signIn("alice@gmail.com");
    Intent intent = new Intent(home0, HomescreenActivity.class).putExtra("toFriendRequest", true)
        .putExtra("communityId", "1001").putExtra("toUpdates", true).putExtra("id", "102");
    HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class, intent).setup().get();

    Map<String, Intent> started = new HashMap<>();
    // Drains every started activity from the shadow's queue, keying each by its simple class name
    // (the regex drops the package), so the order the screens start in does not matter.
    for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
      started.put(i.getComponent().getShortClassName().replaceFirst(".*\\.", ""), i);
    }
    // One start with four extras opens four screens: the friend request, the community, the
    // updates and the profile of user "102".
    assertEquals(4, started.size());
    assertTrue(started.get("FriendsActivity").getBooleanExtra("toFriendRequest", false));
    assertEquals("1001", started.get("CommunityHostActivity").getStringExtra("communityId"));
    assertTrue(started.containsKey("UpdatesActivity"));
    assertEquals("102", started.get("ProfileHostActivity").getStringExtra("id"));
  }

  @Test
  public void aScreenWithAHelpCodeShowsHelpWhichOpensItsPage() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    // Item Menu.FIRST + 11 is Help; the home screen has no help code and so shows no Help item.
    assertNull(menu(home).findItem(Menu.FIRST + 11));
    home.findViewById(R.id.scrapsButton).performClick();
    Activity scraps = Harness.open(ScrapsActivity.class);
    RoboMenu menu = menu(scraps);
    assertEquals("Help", menu.findItem(Menu.FIRST + 11).getTitle().toString());
    scraps.onOptionsItemSelected(menu.findItem(Menu.FIRST + 11));
    Intent help = shadowOf(scraps).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, help.getAction());
    // The scraps screen's Help item opens the page that Utilities.getHelpSite(5) returns.
    assertEquals(Utilities.getHelpSite(5), help.getDataString());
  }

  /**
   * Only onCreateOptionsMenu fills the menu; onPrepareOptionsMenu is never called, so items that a
   * screen changes there keep their state from creation.
   */
  private static RoboMenu menu(Activity activity) {
    RoboMenu menu = new RoboMenu(activity);
    activity.onCreateOptionsMenu(menu);
    return menu;
  }

  /** Bob, elsewhere, writes a scrap to Alice: a REST call as his account (after the token exchange). */
  private static void scrapFromBob() throws Exception {
    // First trade the account's bearer token "tok-bob" for an API token at IssueToken; the JSON
    // reply holds it under "token".
    HttpURLConnection x = (HttpURLConnection) new URL(Harness.server() + "/oauth2/v2/IssueToken")
        .openConnection();
    x.setRequestProperty("Authorization", "Bearer tok-bob");
    String token = new JSONObject(new String(x.getInputStream().readAllBytes(),
        StandardCharsets.UTF_8)).getString("token");
    HttpURLConnection c = (HttpURLConnection) new URL(Harness.server()
        + "/orkut/v2/activities/scraps?access_token=" + token).openConnection();
    // setDoOutput(true) makes HttpURLConnection send a POST, which creates the scrap.
    c.setDoOutput(true);
    try (OutputStream out = c.getOutputStream()) {
      // The scrap is addressed to person "101", the signed-in account whose scraps count the
      // refresh test watches.
      out.write(("{\"object\":{\"content\":\"Hello again\"},"
          + "\"access\":{\"items\":[{\"type\":\"person\",\"id\":\"101\"}]}}").getBytes(StandardCharsets.UTF_8));
    }
    // Reading the response sends the request and waits for it; getInputStream throws on an error
    // status, so a rejected post fails the test here.
    c.getInputStream().close();
  }
}
