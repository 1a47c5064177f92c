/*
 * Turns push-service broadcasts into stored registration state and status-bar notifications that
 * open HomescreenActivity. A REGISTRATION broadcast either shows a failure toast, clears the
 * stored registration id and the server record, or stores a new id and records it on the server. A
 * RECEIVE broadcast is dropped unless its owner email matches the current account and its type
 * extra is numeric. It then shows the message's own pre-rendered text if there is one, or else
 * maps the type code through NOTIFICATION_TYPE to a notification built by
 * createNotificationWithTitle. Each extra is looked up by the numeric key that a DATA_KEYS
 * constant returns from toString.
 */
package com.google.orkut.orkroid.syncadapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.HomescreenActivity;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.security.InvalidParameterException;

public class C2DMReceiver extends BroadcastReceiver {

  /**
   * Wire codes for the notification kinds, "0" to "9" in declaration order. toString returns the
   * code, and fromCode relies on that to match incoming strings.
   */
  private enum NOTIFICATION_TYPE {
    COMMUNITY_REJECT("0"),
    COMMUNITY_ACCEPT("1"),
    COMMUNITY_DELETE("2"),
    FRIEND_REQUEST("3"),
    FRIEND_APPROVAL("4"),
    ALBUM_SHARE("5"),
    POST("6"),
    COMMENT("7"),
    BIRTHDAY("8"),
    PRE_RENDERED("9");

    private NOTIFICATION_TYPE(String code) {
      this.code = code;
    }

    @Override
    public final String toString() {
      return code;
    }

    /**
     * Linear search over all constants that compares each code with the argument. For example, "3"
     * returns FRIEND_REQUEST, while "12" or null matches nothing and throws
     * InvalidParameterException, which onReceive catches and treats as a drop.
     */
    public static NOTIFICATION_TYPE fromCode(String code) {
      for (NOTIFICATION_TYPE type : NOTIFICATION_TYPE.values()) {
        if (type.toString().equals(code)) {
          return type;
        }
      }
      throw new InvalidParameterException();
    }

    /**
     * The wire code that toString returns and fromCode compares against.
     */
    private String code;
  }

  /**
   * The keys used in the C2DM intent for passing data
   */
  private enum DATA_KEYS {
    /**
     * Each constant's toString is the extra name, so KEY_RENDERED_MSG.toString() looks up the
     * extra named "10".
     */
    KEY_NOTIFICATION_TYPE("0"),
    KEY_OWNER_EMAIL("1"),
    KEY_TIMESTAMP("2"),
    KEY_COMMUNITY_ID("3"),
    KEY_COMMUNITY_NAME("4"),
    KEY_FRIEND_ID("5"),
    KEY_FRIEND_NAME("6"),
    KEY_ACTIVITY_ID("7"),
    KEY_ALBUM_ID("8"),
    KEY_ALBUM_NAME("9"),
    KEY_RENDERED_MSG("10");

    private DATA_KEYS(String code) {
      this.code = code;
    }

    @Override
    public final String toString() {
      return code;
    }

    private String code;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The push service may start the process for this broadcast alone, before any screen.
    Utilities.setAppContext(context);
    // The branches are checked in order: error, then unregistered, then registration id. A
    // broadcast that carries both an error and an id only shows the failure toast.
    if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
      final String registrationId = intent.getStringExtra("registration_id");
      final String error = intent.getStringExtra("error");
      final String unregistered = intent.getStringExtra("unregistered");
      if (error != null) {
        Toast.makeText(context, R.string.notifications_enabling_failure, Toast.LENGTH_SHORT).show();
      } else if (unregistered != null) {
        // On unregistering, the server-side record is removed and then the locally stored id is
        // cleared.
        Utilities.removeRegistryOnOrkut(context);
        Utilities.setC2DMRegistrationId(null);
      } else if (registrationId != null) {
        // Store the registration id only on successful registration.
        Utilities.setC2DMRegistrationId(registrationId);
        Utilities.recordRegistryOnOrkut(context);
      }
    } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
      // Messages addressed to any account other than the one returned by Utilities.getAccountName
      // are ignored.
      String ownerEmail = intent.getStringExtra(DATA_KEYS.KEY_OWNER_EMAIL.toString());
      // Reject the stray C2DM messages meant for another account
      if (!ownerEmail.equals(Utilities.getAccountName())) {
        return;
      }
      String notificationType = intent.getStringExtra(DATA_KEYS.KEY_NOTIFICATION_TYPE.toString());
      // A message without a type extra shows nothing, even when it carries pre-rendered text.
      if (notificationType != null) {
        try {
          // The parsed value is discarded; the call only rejects non-numeric codes. A numeric code
          // that is not a known type, such as "12", passes this check and is either shown as
          // pre-rendered text or dropped by fromCode.
          Integer.parseInt(notificationType);
        } catch (NumberFormatException e) {
          // Not a valid notification type, do nothing.
          return;
        }
        // Notify the user of the on-going message
        NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pre-rendered text takes priority over the type code: any numeric type that comes with a
        // "10" extra is shown as that text.
        boolean havePrerendered =
            intent.getStringExtra(DATA_KEYS.KEY_RENDERED_MSG.toString()) != null;
        Notification notification;
        String body;
        Intent onClickIntent;
        PendingIntent contentIntent;
        if (havePrerendered) {
          String message = intent.getStringExtra(DATA_KEYS.KEY_RENDERED_MSG.toString());
          notification = createNotificationWithTitle(message);
          onClickIntent = new Intent(context, HomescreenActivity.class);
          contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
              onClickIntent, 0);
          notification.setLatestEventInfo(context, context.getString(R.string.notification_title),
              message, contentIntent);
          // The notification id follows the clock, so successive pre-rendered messages usually get
          // different ids and stack instead of replacing each other.
          notificationManager.notify((int) (System.currentTimeMillis() - 1662072832),
              notification);
        } else {
          NOTIFICATION_TYPE type;
          try {
            type = NOTIFICATION_TYPE.fromCode(notificationType);
          } catch (InvalidParameterException e) {
            // A code not in NOTIFICATION_TYPE, with no text to show, is dropped.
            return;
          }
          // Only FRIEND_REQUEST, COMMUNITY_ACCEPT, POST, COMMENT and BIRTHDAY build a notification
          // here.
          switch (type) {
            case FRIEND_REQUEST:
              String friendName = intent.getStringExtra(DATA_KEYS.KEY_FRIEND_NAME.toString());
              notification = createNotificationWithTitle(context.getString(
                  R.string.notification_friend_request_title, friendName));
              onClickIntent = new Intent(context, HomescreenActivity.class);
              onClickIntent.putExtra("toFriendRequest", true);
              // The request code follows the clock, so each notification keeps its own pending
              // intent and a click delivers this message's extras rather than another one's.
              contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                  onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
              body = context.getString(R.string.notification_friend_requests_body);
              notification.setLatestEventInfo(
                  context, context.getString(R.string.notification_title), body, contentIntent);
              // The fixed id is the ordinal 3, so a newer friend request replaces the earlier one.
              // Because the body text is generic, replacing it loses nothing.
              notificationManager.notify(NOTIFICATION_TYPE.FRIEND_REQUEST.ordinal(), notification);
              break;
            // Community acceptance uses the same text for the ticker and the body, and hands the
            // community id to the home screen. Its clock-based id keeps one entry per message.
            case COMMUNITY_ACCEPT:
              String communityName =
                  intent.getStringExtra(DATA_KEYS.KEY_COMMUNITY_NAME.toString());
              String communityId = intent.getStringExtra(DATA_KEYS.KEY_COMMUNITY_ID.toString());
              body = context.getString(
                  R.string.notification_community_accept_title, communityName);
              notification = createNotificationWithTitle(body);
              onClickIntent = new Intent(context, HomescreenActivity.class);
              onClickIntent.putExtra("communityId", communityId);
              contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                  onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
              notification.setLatestEventInfo(
                  context, context.getString(R.string.notification_title), body, contentIntent);
              notificationManager.notify(
                  (int) (System.currentTimeMillis() - 1662072832), notification);
              break;
            // POST and COMMENT both open the updates view. They use fixed ids 6 and 7, so each
            // kind keeps at most one entry in the status bar.
            case POST:
              body = context.getString(R.string.notification_post_title);
              notification = createNotificationWithTitle(body);
              onClickIntent = new Intent(context, HomescreenActivity.class);
              onClickIntent.putExtra("toUpdates", true);
              contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                  onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
              notification.setLatestEventInfo(
                  context, context.getString(R.string.notification_title), body, contentIntent);
              notificationManager.notify(NOTIFICATION_TYPE.POST.ordinal(), notification);
              break;
            case COMMENT:
              body = context.getString(R.string.notification_comment_title);
              notification = createNotificationWithTitle(body);
              onClickIntent = new Intent(context, HomescreenActivity.class);
              onClickIntent.putExtra("toUpdates", true);
              contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                  onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
              notification.setLatestEventInfo(
                  context, context.getString(R.string.notification_title), body, contentIntent);
              notificationManager.notify(NOTIFICATION_TYPE.COMMENT.ordinal(), notification);
              break;
            // The birthday friend's name goes into the text, and the friend's id is passed to the
            // home screen under "id". The clock-based notification id lets several birthdays
            // stack.
            case BIRTHDAY:
              friendName = intent.getStringExtra(DATA_KEYS.KEY_FRIEND_NAME.toString());
              body = context.getString(R.string.notification_birthday_title, friendName);
              notification = createNotificationWithTitle(body);
              String friendId = intent.getStringExtra(DATA_KEYS.KEY_FRIEND_ID.toString());
              onClickIntent = new Intent(context, HomescreenActivity.class);
              onClickIntent.putExtra("id", friendId);
              contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                  onClickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
              notification.setLatestEventInfo(
                  context, context.getString(R.string.notification_title), body, contentIntent);
              notificationManager.notify(
                  (int) (System.currentTimeMillis() - 1662072832), notification);
              break;
            // COMMUNITY_REJECT, COMMUNITY_DELETE, FRIEND_APPROVAL, ALBUM_SHARE and PRE_RENDERED
            // without rendered text produce no notification.
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Creates a notification for the status bar, using the application icon as the status bar icon
   * and also scrolling the message in the status bar.
   *
   * @param title the title of the notification which is shown in the status bar as scrolling text
   * @return the notification which can be given to {@link NotificationManager}.notify(...)
   */
  private static Notification createNotificationWithTitle(String title) {
    // The ticker text is the title and the event time is now. Callers still have to attach a
    // content view and intent with setLatestEventInfo before posting.
    Notification notification = new Notification(R.drawable.appicon, title,
        System.currentTimeMillis());

    // Remove the notification once the user clicks it
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    return notification;
  }
}
