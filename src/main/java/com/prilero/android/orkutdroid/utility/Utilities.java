/*
 * Keeps process-wide state in statics: the application context, the analytics tracker, the WebView
 * switch and the notification flag, while account values go through SharedPreferences. Until a
 * context is known, write puts values in the pending map and read serves them from it.
 * setAppContext, which many helpers reach through adopt, then flushes that map into the
 * preferences. Push setup runs enableNotification, which either requests an id or calls
 * sendRegistry; sendRegistry stores the registered account and toasts the outcome. The date
 * helpers turn server times into Dates, then into an elapsed phrase or a locale format.
 */
package com.prilero.android.orkutdroid.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.NotificationSettingsRestTxFactory;
import com.google.orkut.client.api.OrkutAdapter;
import com.google.orkut.client.api.RESTTransaction;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by every screen: the application context, the signed-in account's state
 * (kept in SharedPreferences so that it outlives the process), push registration, error toasts,
 * date and text formatting, and the analytics tracker. Any thread may call them; toasts and
 * dialogs are shown on the main thread.
 */
public final class Utilities {
    private static final String TAG = "Orkutdroid";

    private static final String PREFERENCES = "orkutdroid";
    private static final String ACCOUNT_NAME = "accountName";
    private static final String SELF_USER_ID = "selfUserId";
    private static final String SELF_GIVEN_NAME = "selfGivenName";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String C2DM_REGISTRATION_ID = "c2dmRegistrationId";
    // The account the registration id was recorded on the server for.
    private static final String C2DM_REGISTERED_ACCOUNT = "c2dmRegisteredAccount";

    /**
     * Volatile, so a context set on the main thread is seen by background workers such as
     * sendRegistry's.
     */
    private static volatile Context appContext;

    // Values set while no context is known yet; written to the preferences once one is.
    private static final Map<String, String> pending = new HashMap<String, String>();

    private static volatile boolean webView;

    /**
     * Set when enableNotification starts a request, so later calls in this process return early.
     * sendRegistry clears it when a recording fails.
     */
    private static volatile boolean notificationRequested;

    /**
     * Created lazily under the class lock by getAnalyticsTracker.
     */
    private static GoogleAnalyticsTracker tracker;

    private Utilities() {
    }

    // ---- Context

    /**
     * Remembers the application context of the given one. Every screen calls this when it is
     * created and resumed.
     */
    public static void setAppContext(Context context) {
        // A null is ignored, so adopt(null), for example from registerException(e, null, ...),
        // changes nothing.
        if (context == null) {
            return;
        }
        Context application = context.getApplicationContext();
        // Falls back to the given context when it reports no application context.
        appContext = application != null ? application : context;
        // Uses the same lock as read and write. Any value put in pending before appContext was set
        // is flushed here, and every later write goes straight to the preferences.
        synchronized (pending) {
            if (!pending.isEmpty()) {
                SharedPreferences.Editor editor = preferences().edit();
                for (Map.Entry<String, String> entry : pending.entrySet()) {
                    editor.putString(entry.getKey(), entry.getValue());
                }
                // commit writes synchronously, so the values are stored before pending is cleared.
                editor.commit();
                pending.clear();
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** Takes the context as application context when none is known yet. */
    private static void adopt(Context context) {
        if (appContext == null) {
            setAppContext(context);
        }
    }

    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String read(String key) {
        synchronized (pending) {
            if (appContext == null) {
                // Before any context is known, only values written during this process are
                // visible; stored preferences cannot be read yet.
                return pending.get(key);
            }
            return preferences().getString(key, null);
        }
    }

    /** Stores the value; null removes it. */
    private static void write(String key, String value) {
        synchronized (pending) {
            if (appContext == null) {
                // A null kept here is later flushed as putString(key, null), which still removes
                // the stored value.
                pending.put(key, value);
            } else {
                preferences().edit().putString(key, value).commit();
            }
        }
    }

    // ---- Account and self

    /** The Google account the user chose, or null when none is chosen. */
    public static String getAccountName() {
        return read(ACCOUNT_NAME);
    }

    public static void setAccountName(String accountName) {
        write(ACCOUNT_NAME, accountName);
    }

    /**
     * Forgets the signed-in user: account, own id and name, access token, the push registration
     * record and every cached model. Runs on any thread.
     */
    public static void resetSelf(Activity activity) {
        // Adopting first sends the removals to the preferences, not to pending, even when this is
        // the first context seen.
        adopt(activity);
        write(ACCOUNT_NAME, null);
        write(SELF_USER_ID, null);
        write(SELF_GIVEN_NAME, null);
        write(ACCESS_TOKEN, null);
        // With this cleared, isAccountC2DMRegistered turns false, so the next enableNotification
        // records the id again. The registration id itself is kept.
        write(C2DM_REGISTERED_ACCOUNT, null);
        OrkutdroidCacheManager.deleteAll(activity);
    }

    /** The signed-in user's person id, or null before the own profile has been read. */
    public static String getSelfUserId() {
        return read(SELF_USER_ID);
    }

    public static void setSelfUserId(String userId) {
        write(SELF_USER_ID, userId);
    }

    /** The signed-in user's given name; empty while unknown. */
    public static String getSelfGivenName() {
        String name = read(SELF_GIVEN_NAME);
        return name == null ? "" : name;
    }

    public static void setSelfGivenName(String name) {
        write(SELF_GIVEN_NAME, name);
    }

    /** True for the signed-in user's id and for "me" and "@me". */
    public static boolean isSelf(String userId) {
        // Null never matches, and equals(null) is false, so an unknown own id matches only "me"
        // and "@me".
        return userId != null
                && (userId.equals("me") || userId.equals("@me") || userId.equals(getSelfUserId()));
    }

    /** True for no id at all and for "me" and "@me", which all stand for the signed-in user. */
    public static boolean userIdIsEmptyOrWildcard(String userId) {
        return isNullOrEmpty(userId) || userId.equals("me") || userId.equals("@me");
    }

    // ---- Access token

    public static String getCachedAccessToken() {
        return read(ACCESS_TOKEN);
    }

    public static void setCachedAccessToken(String token) {
        write(ACCESS_TOKEN, token);
    }

    // ---- Push notifications

    public static String getC2DMRegistrationId() {
        return read(C2DM_REGISTRATION_ID);
    }

    public static void setC2DMRegistrationId(String registrationId) {
        write(C2DM_REGISTRATION_ID, registrationId);
    }

    /** True when the registration id has been recorded on the server for the current account. */
    public static boolean isAccountC2DMRegistered() {
        String account = getAccountName();
        // A stored id is not enough: the recorded account must also equal the current one, so
        // switching accounts reads as unregistered.
        return account != null && getC2DMRegistrationId() != null
                && account.equals(read(C2DM_REGISTERED_ACCOUNT));
    }

    /**
     * Records the registration id on the server for the current account, in the background, and
     * tells the user the outcome.
     */
    public static void recordRegistryOnOrkut(Context context) {
        adopt(context);
        // The current account is passed as the value to store once the server accepts the change.
        sendRegistry(NotificationSettingsRestTxFactory
                .insertNotificationSettings(getC2DMRegistrationId()), getAccountName(),
                R.string.notifications_enabled, R.string.notifications_enabling_failure);
    }

    /**
     * Removes the registration id from the server, in the background, and tells the user the
     * outcome.
     */
    public static void removeRegistryOnOrkut(Context context) {
        adopt(context);
        // A null account means success clears the registered-account record.
        sendRegistry(NotificationSettingsRestTxFactory
                .deleteNotificationSettings(getC2DMRegistrationId()), null,
                R.string.notifications_disabled, R.string.notifications_disabling_failure);
    }

    /**
     * Sends the registration change; once it is done, the account it is recorded for (null for
     * none) is stored and the user sees the done text, else the failure text.
     */
    private static void sendRegistry(final RESTTransaction change, final String account,
            final int done, final int failed) {
        // An AsyncTask keeps the network call off the calling thread, and its onPostExecute shows
        // the toast on the main thread.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    OrkutAdapter adapter = OrkutAdapterFactory.getOrkutAdapter();
                    BatchRESTTransaction batch = adapter.newRESTBatch();
                    batch.add(change);
                    adapter.submitRESTBatch(batch);
                    // getResponse throws on an HTTP error (the tests show 404 and 401), so the
                    // account is stored only after an accepted change.
                    batch.getResponse();
                    write(C2DM_REGISTERED_ACCOUNT, account);
                    return true;
                } catch (Exception e) {
                    registerException(e, null, "Error changing the notification registration.");
                    // A recording that failed leaves the id unrecorded, and lets the next
                    // enableNotification() try again.
                    if (account != null) {
                        write(C2DM_REGISTERED_ACCOUNT, null);
                        notificationRequested = false;
                    }
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean sent) {
                // sent picks between the two string ids given by recordRegistryOnOrkut or
                // removeRegistryOnOrkut.
                toast(appContext.getString(sent ? done : failed));
            }
        }.execute();
    }

    /**
     * Makes sure push notifications are on for the current account, once per process: without a
     * registration id one is asked for, and one not yet recorded for it is recorded (again after a
     * recording failed).
     */
    public static synchronized void enableNotification() {
        // Synchronized, so two callers cannot both pass this check before notificationRequested is
        // set.
        if (appContext == null || notificationRequested || getAccountName() == null
                || isAccountC2DMRegistered()) {
            return;
        }
        notificationRequested = true;
        if (getC2DMRegistrationId() == null) {
            // Without an id, recording waits for the REGISTRATION broadcast. The flag stays set,
            // so this process does not ask twice.
            requestRegistration(appContext);
        } else {
            recordRegistryOnOrkut(appContext);
        }
    }

    /** Asks the push service for a registration id, which its REGISTRATION broadcast brings. */
    public static void requestRegistration(Context context) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The pending broadcast tells the push service which app is registering.
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", "c2dm-sender@sender.example");
        context.startService(intent);
    }

    // ---- Connectivity and errors

    public static boolean isOnline(Context context) {
        adopt(context);
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** True when the device has no connection now. */
    public static boolean becameOffline(Context context) {
        return !isOnline(context);
    }

    /** Logs a failure; callers show their own message. */
    public static void registerException(Throwable t, Context context, String message) {
        adopt(context);
        // The context serves only adopt; the message and the stack trace go to the log under TAG.
        Log.e(TAG, message, t);
    }

    /** Tells the user that something went wrong. */
    public static void showError() {
        if (appContext != null) {
            toast(appContext.getString(R.string.unknown_error));
        }
    }

    public static void showError(String message) {
        toast(message);
    }

    public static void showError(Context context, String message) {
        adopt(context);
        toast(message);
    }

    /** Shows the text as a toast on the main thread; empty text shows nothing. */
    private static void toast(final String text) {
        // Read once, so the null check and the toast use the same context even if appContext
        // changes in between.
        final Context context = appContext;
        if (context == null || isNullOrEmpty(text)) {
            return;
        }
        // Posting to the main looper lets background threads, such as sendRegistry's worker, show
        // toasts.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells whether a batch sent by an OrkroidTask succeeded. When the request failed (an
     * exception, or no batch) the user sees requestErrorMessage; when the reply holds errors,
     * resultErrorMessage.
     */
    public static boolean didOrkroidTaskSucceed(Context context, BatchTransaction btx,
            String requestErrorMessage, Exception e, String resultErrorMessage) {
        // A null batch with no exception still fails with the request message, logging a null
        // throwable.
        if (e != null || btx == null) {
            registerException(e, context, requestErrorMessage);
            showError(context, requestErrorMessage);
            return false;
        }
        // hasErrors covers errors inside a reply that did arrive, such as the 404 for one person
        // in a batch that the tests check.
        if (btx.hasErrors()) {
            showError(context, resultErrorMessage);
            return false;
        }
        return true;
    }

    /** Asks the open screen of the given class to reload ("refresh" + its simple name). */
    public static void forceRefresh(Context context, Class<?> screen) {
        Intent intent = new Intent("refresh" + screen.getSimpleName());
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    // ---- Dates

    // A server time: RFC 3339 (fraction and zone optional) or a bare date.
    private static final Pattern SERVER_TIME = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2})(:\\d{2})?(?:\\.\\d+)?)?"
            + "(Z|[+-]\\d{2}:?\\d{2})?");

    /**
     * Parses a server time: RFC 3339 in UTC or with an offset, a bare date (local), or seconds or
     * milliseconds since the epoch. Null when it cannot be read.
     */
    private static Date parseServerTime(String time) {
        // All-digit input is epoch time. Values below 100000000000 are seconds, so 1300000000
        // becomes 1300000000000 ms; larger values are already milliseconds.
        if (time.matches("\\d+")) {
            long value = Long.parseLong(time);
            return new Date(value < 100000000000L ? value * 1000 : value);
        }
        Matcher m = SERVER_TIME.matcher(time);
        if (!m.matches()) {
            return null;
        }
        // One fixed pattern parses a rebuilt string, so every accepted shape is read the same way;
        // Locale.US keeps the parse the same on every device.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String zone = m.group(4);
        if (zone != null) {
            // Z maps to UTC and an offset such as +05:30 to the zone GMT+05:30. A time with no
            // zone is read as UTC, and a bare date keeps the local zone.
            format.setTimeZone(TimeZone.getTimeZone(zone.equals("Z") ? "UTC" : "GMT" + zone));
        } else if (m.group(2) != null) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // Missing parts default, so HH:mm gets :00 appended and a bare date becomes 00:00:00. Any
        // fraction matched by the pattern is dropped here.
        String clock = m.group(2) == null ? "00:00" : m.group(2);
        String seconds = m.group(3) == null ? ":00" : m.group(3);
        try {
            return format.parse(m.group(1) + " " + clock + seconds);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "n minutes ago" and the like for the last day; null for older (or future) times.
     */
    private static String elapsed(Date date, Context context) {
        // Whole seconds since the time. Up to a minute in the future still counts as just now;
        // more than a minute ahead, or a day or more back, gives null.
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < -60 || seconds >= 24 * 60 * 60) {
            return null;
        }
        if (seconds < 60) {
            return context.getString(R.string.seconds_ago);
        }
        // Each step truncates. For example, 7259 seconds is 120 minutes, which is 2 hours and
        // gives hours_ago with 2; 119 seconds is 1 minute and gives minute_ago.
        long minutes = seconds / 60;
        if (minutes < 2) {
            return context.getString(R.string.minute_ago);
        }
        if (minutes < 60) {
            return context.getString(R.string.minutes_ago, minutes);
        }
        long hours = minutes / 60;
        if (hours < 2) {
            return context.getString(R.string.hour_ago);
        }
        return context.getString(R.string.hours_ago, hours);
    }

    /**
     * A server time for display: how long ago for the last day, else local date and time; empty
     * for none.
     */
    public static String formatOrkutDateTime(String serverTime, Context context) {
        // Older times show a medium date with a short time.
        return formatRecent(serverTime, context,
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT));
    }

    /**
     * The same text as {@link #formatOrkutDateTime(String, Context)}.
     */
    public static String formatOrkutDateTime(String serverTime, Context context, boolean flag) {
        // flag is ignored.
        return formatOrkutDateTime(serverTime, context);
    }

    /** The local date of a server time; empty for no time. */
    public static String formatOrkutDate(String serverTime, Context context) {
        if (isNullOrEmpty(serverTime)) {
            return "";
        }
        Date date = parseServerTime(serverTime);
        // Unreadable times are shown as received, and no elapsed wording is used here.
        return date == null ? serverTime
                : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** How long ago a server time was for the last day, else its local date; empty for none. */
    public static String formatElapsedDate(String serverTime, Context context) {
        return formatRecent(serverTime, context, DateFormat.getDateInstance(DateFormat.MEDIUM));
    }

    /**
     * How long ago a server time was for the last day, else the time in the given format. Empty
     * for no time; a time that cannot be read is returned as it is.
     */
    private static String formatRecent(String serverTime, Context context, DateFormat older) {
        if (isNullOrEmpty(serverTime)) {
            return "";
        }
        Date date = parseServerTime(serverTime);
        if (date == null) {
            return serverTime;
        }
        String ago = elapsed(date, context);
        return ago != null ? ago : older.format(date);
    }

    /** The full local name of a month, 0 being January. */
    public static String monthName(int month) {
        // The month must be a valid index into the array; anything past its length throws
        // ArrayIndexOutOfBoundsException.
        return new DateFormatSymbols().getMonths()[month];
    }

    // ---- Text

    /**
     * Makes free text ready for HtmlParser: line breaks become &lt;br&gt;, and breaks and spaces
     * at both ends are dropped. Never null.
     */
    public static String cleanAboutMe(String text) {
        if (text == null) {
            return "";
        }
        // CRLF is turned into one newline first, so it yields a single <br>; a lone CR then
        // becomes a newline too.
        String html = text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "<br>");
        // A case-insensitive trim of runs of whitespace and <br>, <br/> or <br /> at the start,
        // then at the end; breaks inside the text stay.
        return html.replaceAll("^(?i)(\\s|<br\\s*/?>)+", "")
                .replaceAll("(?i)(\\s|<br\\s*/?>)+$", "");
    }

    /**
     * The access type of a privacy choice: 1 friends ("allFriends"), 2 everybody ("public"),
     * anything else only the people addressed ("private").
     */
    public static String convertFromPrivacyFieldIdToString(int privacyFieldId) {
        switch (privacyFieldId) {
            case 1:
                return "allFriends";
            case 2:
                return "public";
            default:
                return "private";
        }
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // ---- Help, legal notice, WebView, analytics

    /**
     * The help page of a screen's help code, in the device's language, e.g.
     * http://www.orkut.com/html/en-US/help.orkut.html?topic=5.
     */
    public static String getHelpSite(int code) {
        Locale locale = Locale.getDefault();
        // Built from the default locale's language and country, so pt with BR gives the pt-BR
        // page.
        return String.format("%s/html/%s-%s/help.orkut.html?topic=%d", "http://www.orkut.com",
                locale.getLanguage(), locale.getCountry(), code);
    }

    /** Shows the legal notices (the licences of the code the app includes) in a dialog. */
    public static void showLegalNotice(Activity activity) {
        String notice = activity.getString(R.string.legal_notice_header) + "\n\n"
                + activity.getString(R.string.legal_notice_json) + "\n\n"
                + activity.getString(R.string.legal_notice_apache) + "\n\n"
                + activity.getString(R.string.legal_notice_jsr305);
        // A null listener on the positive button just dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(R.string.legal_notice).setMessage(notice)
                .setPositiveButton(R.string.ok, null).show();
    }

    /** From now on, HTML content is shown in a WebView. */
    public static void enableWebView() {
        // A one-way switch: nothing in this class turns it off.
        webView = true;
    }

    public static boolean useWebView() {
        return webView;
    }

    /** The one tracker of the process. */
    public static synchronized GoogleAnalyticsTracker getAnalyticsTracker(Context context) {
        adopt(context);
        if (tracker == null) {
            // Created once and shared; the context argument only feeds adopt.
            tracker = new GoogleAnalyticsTracker();
        }
        return tracker;
    }
}
