/*
 * Home screen that sends the user to the app's main sections and shows counts on its navigation
 * buttons. onEntrance first forwards any deep-link extras from the launching intent to their
 * target activities. It then builds the layout, tags each button and label with a number from 1 to
 * 6 that navigationClick maps to an activity, and shows counts saved in preferences. getData reads
 * the own profile and the counters from their caches: the profile callback stores the user id and
 * enables the buttons, a 404 on it starts sign-up, and the counter callback fills the labels and
 * the badge. noGetDataOnRestart keeps onRestart from reloading right after onEntrance has loaded.
 */
package com.prilero.android.orkutdroid;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.OrkutPerson;
import com.google.orkut.orkroid.OrkroidTask;
import com.prilero.android.orkutdroid.model.Counters;
import com.prilero.android.orkutdroid.model.cache.Callback;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.transport.BitmapManagerService;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.Locale;

import net.oauth.OAuthProblemException;

public class HomescreenActivity extends EntranceActivity implements
    OrkroidTask.Listener {

  /**
   * Activity-private preferences, read here for the saved friend, photo and scrap counts.
   */
  private SharedPreferences sharedPreferences;

  private Button updatesButton;
  private Button scrapsButton;
  private Button photosButton;
  private Button profileButton;
  private Button friendsButton;
  private Button communitiesButton;
  TextView friendsCounterTextView;
  TextView pendingFriendsBadge;
  TextView scrapsCounterTextView;
  TextView photosCounterTextView;
  ProgressBarMonitor progressSpinner;

  /**
   * Taken only from preferences in onEntrance and passed to the profile screen; the counters
   * callback does not change it.
   */
  private int friendsCount = 0;

  /**
   * Null until known from Utilities or the profile callback. Every navigation intent carries it as
   * the id extra.
   */
  String selfUserId = null;
  
  /**
   * Set when onEntrance has already loaded data, so an onRestart right after it skips one reload;
   * onRestart and onResume clear the flag.
   */
  private boolean noGetDataOnRestart = false;

  View.OnClickListener navigationClick = new View.OnClickListener() {		
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
      // Tags are Integers turned into strings and parsed back, so any view using this listener
      // needs a numeric tag; a number outside 1 to 6 leaves the intent without a target class.
      switch (Integer.parseInt(view.getTag().toString())) {
				case 1:
          intent.setClass(HomescreenActivity.this, UpdatesActivity.class);
          break;
				case 2:
          intent.setClass(HomescreenActivity.this, ScrapsActivity.class);
          break;
				case 3:
          intent.setClass(HomescreenActivity.this, PhotosActivity.class);
          break;
				case 4:
          intent.setClass(HomescreenActivity.this, ProfileHostActivity.class);
          intent.putExtra("friendsCount", friendsCount);
          break;
				case 5:
          intent.setClass(HomescreenActivity.this, FriendsActivity.class);
          break;
				case 6:
          intent.setClass(HomescreenActivity.this, CommunitiesActivity.class);
          break;
			}
      // Each section opens on the signed-in user, marked as self and as reached from the home
      // screen.
      intent.putExtra("id", selfUserId);
      intent.putExtra("isSelf", true);
      intent.putExtra("fromHomeScreen", true);
      startActivity(intent);
		}
	};
	
  private void getData() {
    // Without an account name nothing is loaded and the buttons stay as they are.
    if(Utilities.getAccountName() == null)
      return;
    Utilities.enableNotification();
  
    selfUserId = Utilities.getSelfUserId();
    // A stored id enables the buttons at once, so the screen is usable before the profile request
    // answers.
    if(selfUserId != null)
      enableButtons(true);
    
    progressSpinner.setVisibility(View.VISIBLE);
    Callback<OrkutPerson> selfProfileCacheCallback = new OrkutdroidCallback(
        this, progressSpinner) {
      @Override
      public final void onSuccess(Object data, boolean isStale) {
        OrkutPerson self = (OrkutPerson) data;
        // The fetched profile sets the id and given name and writes both back into Utilities.
        selfUserId = self.getId();
        enableButtons(true);
        Utilities.setSelfUserId(selfUserId);
        Utilities.setSelfGivenName(self.getGivenName());
        super.onSuccess(data, isStale);
      }
      @Override
      public final void onFailure(Throwable t, boolean isStale) {
        // A 404 OAuth problem on the own profile hides the spinner and starts signUp instead of
        // the base failure handling.
        if (t instanceof OAuthProblemException
            && ((OAuthProblemException) t).getHttpStatusCode() == 404) {
          progressSpinner.setVisibility(View.GONE);
          signUp();  
        }
        else
          super.onFailure(t, isStale);
        
      }
    };
    OrkutdroidCacheManager.getProfileCache().get("@me", selfProfileCacheCallback);

    Callback<Counters> counterCacheCallback = new OrkutdroidCallback(this,
        progressSpinner) {
      @Override
      public final void onSuccess(Object data, boolean isStale) {
        Counters counters = (Counters) data;
        // A zero count hides its label with INVISIBLE, so the label keeps its space. The pending
        // badge below uses GONE instead.
        if (counters.getFriends() == 0) {
          friendsCounterTextView.setVisibility(View.INVISIBLE);
        } else {
          friendsCounterTextView.setVisibility(View.VISIBLE);
          friendsCounterTextView.setText("(" + counters.getFriends() + ")");
        }

        if (counters.getPhotos() == 0) {
          photosCounterTextView.setVisibility(View.INVISIBLE);
        } else {
          photosCounterTextView.setVisibility(View.VISIBLE);
          photosCounterTextView.setText("(" + counters.getPhotos() + ")");
        }

        if (counters.getScraps() == 0) {
          scrapsCounterTextView.setVisibility(View.INVISIBLE);
        } else {
          scrapsCounterTextView.setVisibility(View.VISIBLE);
          scrapsCounterTextView.setText("(" + counters.getScraps() + ")");
        }

        // The badge sums pending friend requests and birthdays; for example, 2 requests and 1
        // birthday show 3.
        int pending = counters.getPendingFriends() + counters.getBirthdays();
        if (pending == 0) {
          pendingFriendsBadge.setVisibility(View.GONE);
        } else {
          pendingFriendsBadge.setVisibility(View.VISIBLE);
          pendingFriendsBadge.setText(Integer.toString(pending));
        }
        super.onSuccess(data, isStale);
      }
      
      @Override
      public final void onFailure(Throwable t, boolean isStale) {
        // For counters, a 404 only hides the spinner and skips the base failure handling; no
        // sign-up starts.
        if (t instanceof OAuthProblemException
            && ((OAuthProblemException) t).getHttpStatusCode() == 404) {
          progressSpinner.setVisibility(View.GONE);
        }
        else
          super.onFailure(t, isStale);
      }
    };

    // One spinner monitor serves both requests.
    progressSpinner.setVisibility(View.VISIBLE);
    OrkutdroidCacheManager.getCountersCache().get("me", counterCacheCallback);

  
  }

  @Override
  public final void onEntrance() {
    // Each launch extra starts its own target activity before the home layout is built. When
    // several are present they start in this order: friend request, community, updates, profile.
    if(getIntent().getBooleanExtra("toFriendRequest", false)) {
      Intent friendRequestIntent = new Intent(this, FriendsActivity.class);
  		friendRequestIntent.putExtra("toFriendRequest", true);
      startActivity(friendRequestIntent);
  	}
    String gotoCommunityId = getIntent().getStringExtra("communityId");
		if (gotoCommunityId != null) {
			final Intent communityIntent = new Intent(this, CommunityHostActivity.class);
			communityIntent.putExtra("communityId", gotoCommunityId);
			startActivity(communityIntent);
		}
		if(getIntent().getBooleanExtra("toUpdates", false)) {
		  final Intent updateIntent = new Intent(this, UpdatesActivity.class);
			startActivity(updateIntent);
		}
		String gotoFriendProfileId = getIntent().getStringExtra("id");
    if (gotoFriendProfileId != null) {
      final Intent profileIntent = new Intent(this, ProfileHostActivity.class);
      profileIntent.putExtra("id", gotoFriendProfileId);
      startActivity(profileIntent);
    } 
    // Everything below looks views up in this layout, so it must be set before any findViewById
    // call.
    setContentView(R.layout.orkut_homescreen);
    sharedPreferences = getPreferences(MODE_PRIVATE);

    progressSpinner = new ProgressBarMonitor(
        (ProgressBar) findViewById(R.id.progressSpinner), null);

    updatesButton = (Button) findViewById(R.id.updatesButton);
    // Each label shares its button's number, so tapping either opens the same section. Tags 1 to 6
    // must match the cases in navigationClick.
    updatesButton.setTag(1);
    updatesButton.setOnClickListener(navigationClick);
    findViewById(R.id.updates_label).setTag(1);
    findViewById(R.id.updates_label).setOnClickListener(navigationClick);
    scrapsButton = (Button) findViewById(R.id.scrapsButton);
    scrapsButton.setTag(2);
    scrapsButton.setOnClickListener(navigationClick);
    findViewById(R.id.scraps_label).setTag(2);
    findViewById(R.id.scraps_label).setOnClickListener(navigationClick);
    photosButton = (Button) findViewById(R.id.photosButton);
    photosButton.setTag(3);
    photosButton.setOnClickListener(navigationClick);
    findViewById(R.id.photos_label).setTag(3);
    findViewById(R.id.photos_label).setOnClickListener(navigationClick);
    profileButton = (Button) findViewById(R.id.profileButton);
    profileButton.setTag(4);
    profileButton.setOnClickListener(navigationClick);
    findViewById(R.id.profile_label).setTag(4);
    findViewById(R.id.profile_label).setOnClickListener(navigationClick);
    friendsButton = (Button) findViewById(R.id.friendsButton);
    friendsButton.setTag(5);
    friendsButton.setOnClickListener(navigationClick);
    findViewById(R.id.friends_label).setTag(5);
    findViewById(R.id.friends_label).setOnClickListener(navigationClick);
    communitiesButton = (Button) findViewById(R.id.communitiesButton);
    communitiesButton.setTag(6);
    communitiesButton.setOnClickListener(navigationClick);
    ((TextView) findViewById(R.id.communities_label)).setTag(6);
    findViewById(R.id.communities_label).setOnClickListener(navigationClick);

    friendsCounterTextView = (TextView) findViewById(R.id.friendsCountTextView);

    // A missing saved count defaults to 0, which hides the friend label.
    friendsCount = sharedPreferences.getInt("friendCount", 0);
    if (friendsCount == 0) {
      friendsCounterTextView.setVisibility(View.INVISIBLE);
    } else {
      friendsCounterTextView.setVisibility(View.VISIBLE);
      friendsCounterTextView.setText("(" + friendsCount + ")");
    }

    pendingFriendsBadge = (TextView) findViewById(R.id.pendingFriendsBadge);
    pendingFriendsBadge.setVisibility(View.GONE);
    scrapsCounterTextView = (TextView) findViewById(R.id.scrapsCountTextView);
    photosCounterTextView = (TextView) findViewById(R.id.photosCountTextView);
    // The buttons start disabled; getData enables them once a user id is known.
    enableButtons(false);
    if(Utilities.getAccountName() != null) {
      // Set before loading so that the next onRestart does not fetch again.
      noGetDataOnRestart = true;
      getData();
    }

    // When no count has been saved, the photo and scrap labels keep their visibility from the
    // layout.
    if (sharedPreferences.contains("photoCount")) {
      int count = sharedPreferences.getInt("photoCount", 0);
      if (count == 0) {
        photosCounterTextView.setVisibility(View.INVISIBLE);
      } else {
        photosCounterTextView.setVisibility(View.VISIBLE);
        photosCounterTextView.setText("(" + count + ")");
      }
    }
    if (sharedPreferences.contains("scrapCount")) {
      int count = sharedPreferences.getInt("scrapCount", 0);
      if (count == 0) {
        scrapsCounterTextView.setVisibility(View.INVISIBLE);
      } else {
        scrapsCounterTextView.setVisibility(View.VISIBLE);
        scrapsCounterTextView.setText("(" + count + ")");
      }
    }
  
  }

  final void enableButtons(boolean enabled) {
    // Applies the same state to all six navigation buttons.
    profileButton.setEnabled(enabled);
    updatesButton.setEnabled(enabled);
    communitiesButton.setEnabled(enabled);
    photosButton.setEnabled(enabled);
    scrapsButton.setEnabled(enabled);
    friendsButton.setEnabled(enabled);    
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // These item ids are the values onOptionsItemSelected switches on: 5 refresh, 8 rate, 10
    // terms, 11 privacy, 6 sign out, 19 legal notice.
    menu.add(0, 5, 0, getText(R.string.refresh)).setIcon(
        R.drawable.ic_menu_refresh);
    Utilities.enableNotification();
      menu.add(0, 8, 0, R.string.rate_this_app).setIcon(
          android.R.drawable.ic_menu_send);
      
    menu.add(0, 10, 0, R.string.tos).setIcon(
        android.R.drawable.ic_menu_info_details);
    menu.add(0, 11, 0, R.string.privacy).setIcon(
        android.R.drawable.ic_menu_view);
    menu.add(0, 6, 0, R.string.sign_out).setIcon(
        android.R.drawable.ic_menu_close_clear_cancel);
    
    menu.add(0, 19, 0, R.string.legal_notice).setIcon(
        android.R.drawable.ic_menu_info_details);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Utilities.enableNotification();
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = true;
    Locale currentLocale = Locale.getDefault();
    // Formats the locale as language-country, for example en-US, for the page path built below.
    String locale = currentLocale.getLanguage() + "-"
        + currentLocale.getCountry();
    switch (item.getItemId()) {
      case 19:
        Utilities.showLegalNotice(this);
        break;
      case 11:
        String privacy = String.format("%s/html/%s/%s", "http://www.orkut.com",
            locale, "/privacy.orkut.html?rev=6");
        Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacy));
        startActivity(privacyIntent);
        break;
      case 10:
        String tos = String.format("%s/html/%s/%s", "http://www.orkut.com", locale,
            "/additionalterms.orkut.html");
        Intent tosIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tos));
        startActivity(tosIntent);
        break;
      case 9:
        String info = String.format("%s/html/%s/%s", "http://www.orkut.com", locale,
            "additionalterms.orkut.html");
        Intent infoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(info));
        startActivity(infoIntent);
        break;
      case 5:
        // Refresh evicts only the counters entry, so counters are fetched again while the profile
        // may still come from its cache.
        OrkutdroidCacheManager.getCountersCache().evict("me");
        getData();
        break;
      case 21:
        if (Utilities.isAccountC2DMRegistered()) {
          Utilities.removeRegistryOnOrkut(this);
        } else {
          if (Utilities.getC2DMRegistrationId() != null) {
            Utilities.recordRegistryOnOrkut(this);
          } else {
            Utilities.requestRegistration(this);
          }
        }
        break;
      case 3:
      	Intent cameraIntent = new Intent(this, CameraActivity.class);
      	startActivity(cameraIntent);
        break;
      case 4:
      	Intent PickPhotoIntent = new Intent(this, PickPhotoActivity.class);
      	startActivity(PickPhotoIntent);
        break;
      case 8:
        Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri
            .parse("market://details?id=com.google.android.apps.orkut"));
        startActivity(feedbackIntent);
        break;
      case 6:
        // Sign-out runs off the UI thread behind a dialog without a title; onPostExecute dismisses
        // the dialog on the UI thread once the reset and the account request return.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.show();
        new AsyncTask() {
          @Override
          protected Object doInBackground(Object[] params) {
            Utilities.resetSelf(HomescreenActivity.this);
            getAccount();
            return null;
          }
          @Override
          protected void onPostExecute(Object result) {
            dialog.dismiss();
          }
        }.execute();
        break;
      default:
        // Unknown ids fall through to the base activity, whose result is returned.
        ret = super.onOptionsItemSelected(item);
        break;
    }
    return ret;
  }

  /**
   * Required by OrkroidTask.Listener; finished tasks are ignored here.
   */
  @Override
  public final void onOrkroidTaskFinished(String taskTag,
      BatchTransaction batch, Exception exception) {
  }

  @Override
  public void onRestart()
  {
    super.onRestart();
    // Reloads on every return to the activity, except once while the flag is still set; that skip
    // clears the flag.
    if (!noGetDataOnRestart) {
      getData();
    } else {
      noGetDataOnRestart = false;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    noGetDataOnRestart = false;
    // Started on each resume with the application context; calling startService again on a service
    // that is already running does not create a second instance.
    startService(new Intent(getApplicationContext(), BitmapManagerService.class));
  }

}
