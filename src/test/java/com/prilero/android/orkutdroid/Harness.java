/*
 * Sets up each job test's world: a reset process state, the AsyncTask executor the app's target
 * SDK gets on a device, one test server per JVM loaded from the data file, and a device Google
 * account with its token. setUp must run first; it clears the app's statics, installs the counting
 * executor, starts or reuses the server, reloads its data, then adds the account. Tests then drive
 * screens with open(), returnResult(), confirm() and post(), and wait on waitFor(), which idles
 * the main looper while real threads do the HTTP. settle() uses the executor's counter to see that
 * all background work is done. The nested shadows replace Robolectric behaviour that differs from
 * the platform for this app's old target SDK.
 */
package com.prilero.android.orkutdroid;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.apps.orkut.R;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.google.orkut.orkroid.SelectAccountActivity;
import com.prilero.android.orkutdroid.adapter.OrkutAsyncTask;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.utility.Utilities;

import standin.StandInServer;

/**
 * What every job test and the start do for the host: the platform's executor rule, the stand-in server
 * and the setting orkut.server, the device's Google account, and waiting for the app's background work.
 */
public final class Harness {
  /**
   * A path relative to the working directory the tests run in.
   */
  public static final File DATA = new File("stubs/server/standin/data.json");
  /** The token type AuthManager asks the device's Google authenticator for. */
  static final String TOKEN_TYPE = "oauth2:https://www.google.com/accounts/OAuthLogin";

  private Harness() {
  }

  /**
   * Signed in as the data file's person of that email (the account the app's chooser would have
   * stored): everything below, in a fresh process, from fresh server data.
   */
  public static Account setUp(String email) throws Exception {
    // The device's time zone, whatever the host's; not UTC, so that the times shown are converted.
    TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
    // Statics must be cleared before anything below reads them.
    freshProcess();
    executorRule();
    server();
    // Reloads the data file, so addAccount below reads the tokens of the fresh data.
    reset();
    Account account = addAccount(email);
    // Stores the account name as the app's chooser would have stored it, so the app does not start
    // the chooser.
    Utilities.setAccountName(email);
    return account;
  }

  /**
   * Signed in as the data file's person of that email through the app itself: the home screen loads the
   * account's profile and stores the self id, as on a device after the account was chosen.
   */
  public static HomescreenActivity signIn(String email) throws Exception {
    setUp(email);
    HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
    // The home screen stores the self id only after loading the account's profile from the server.
    waitFor(() -> Utilities.getSelfUserId() != null);
    return home;
  }

  /**
   * The app's static state as a new process has it, with this test's Application as app context:
   * Robolectric keeps the app's classes between the tests of a JVM, but gives each a new Application.
   */
  public static void freshProcess() throws Exception {
    for (Class<?> c : new Class<?>[] {Utilities.class, OrkutAdapterFactory.class,
        OrkutdroidCacheManager.class}) {
      for (Field f : c.getDeclaredFields()) {
        int m = f.getModifiers();
        f.setAccessible(true);
        // A non-final static is set back to its type's default: for a primitive, the only element
        // of a new one-element array gives that zero or false.
        if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.isSynthetic()) {
          f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
        } else if (Modifier.isStatic(m) && f.get(null) instanceof Map) {
          ((Map<?, ?>) f.get(null)).clear();
        }
      }
    }
    // Set after the clearing above, which would otherwise null the context again.
    Utilities.setAppContext(RuntimeEnvironment.getApplication());
  }

  /** The AsyncTasks handed to the thread pool whose work is not yet through (results posted by then). */
  private static final AtomicInteger UNFINISHED = new AtomicInteger();

  /**
   * The platform gives apps that target SDK 12 or lower the thread pool as AsyncTask's default
   * executor (the manifest says 10); Robolectric does not, so this does. It counts the tasks it hands
   * on: the pool's own counts miss a task handed to a worker that has not yet woken up to run it.
   */
  public static void executorRule() {
    AsyncTask.setDefaultExecutor(task -> {
      // Counted before hand-off: a task queued but not yet picked up by a worker already counts as
      // unfinished.
      UNFINISHED.incrementAndGet();
      AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
        try {
          task.run();
        } finally {
          // Decremented in finally, so a task that throws still lets settle() finish.
          UNFINISHED.decrementAndGet();
        }
      });
    });
  }

  /** Starts the stand-in server from the data file once per JVM and sets orkut.server; its URL. */
  public static synchronized String server() throws Exception {
    // The property is set only once per JVM, so the server starts only once; synchronized keeps
    // two callers from starting two.
    if (System.getProperty("orkut.server") == null) {
      System.setProperty("orkut.server", StandInServer.start(DATA, 0).url());
    }
    return System.getProperty("orkut.server");
  }

  /** Does the steps while the server can't be reached (a closed port), as when the network fails. */
  public static void unreachable(Steps steps) throws Exception {
    // Called first so the server is running and its URL kept before the property is replaced.
    String server = server();
    System.setProperty("orkut.server", "http://127.0.0.1:1");
    try {
      steps.run();
    } finally {
      // Restored even when a step throws, so later steps and tests use the working server again.
      System.setProperty("orkut.server", server);
    }
  }

  public interface Steps {
    void run() throws Exception;
  }

  /** Reloads the data file into the server, dropping what earlier tests wrote. */
  public static void reset() throws Exception {
    http("POST", "/standin/reset");
  }

  /** The server's whole state (people, friends, requests, activities, comments, albums, ...). */
  public static JSONObject state() throws Exception {
    return new JSONObject(http("GET", "/standin/state"));
  }

  /** The server's entry of that array (e.g. "activities") whose key holds the value, or null. */
  public static JSONObject held(String array, String key, String value) {
    try {
      JSONArray a = state().getJSONArray(array);
      for (int i = 0; i < a.length(); i++) {
        if (a.getJSONObject(i).optString(key).equals(value)) {
          return a.getJSONObject(i);
        }
      }
      return null;
    } catch (Exception e) {
      // Unchecked, so held() can be called inside a waitFor condition, whose BooleanSupplier
      // cannot throw checked exceptions.
      throw new IllegalStateException(e);
    }
  }

  /** Adds the Google account of that email to the device, with the token the data file gives it. */
  public static Account addAccount(String email) throws Exception {
    // Reads the server's current data, so reset() must have run first for fresh tokens.
    JSONArray accounts = state().getJSONArray("accounts");
    for (int i = 0; i < accounts.length(); i++) {
      if (accounts.getJSONObject(i).getString("email").equals(email)) {
        return addAccount(email, accounts.getJSONObject(i).getString("token"));
      }
    }
    // An email missing from the data is a test error, reported with the file it was looked up in.
    throw new IllegalArgumentException("no account " + email + " in " + DATA);
  }

  /** Adds a com.google account with its auth token to the device (also one the server doesn't know). */
  public static Account addAccount(String email, String token) {
    AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
    Account account = new Account(email, "com.google");
    shadowOf(manager).addAccount(account);
    // Registered under the token type AuthManager asks for, so the app's token request finds it.
    manager.setAuthToken(account, TOKEN_TYPE, token);
    return account;
  }

  /** The app's account chooser that the entrance screen (home, share, upload) started, on screen. */
  public static SelectAccountActivity chooser(Activity entrance) {
    // Consumes the next activity started for a result; anything other than the chooser is reported
    // as a failure.
    Intent intent = shadowOf(entrance).getNextStartedActivityForResult().intent;
    if (!intent.getComponent().getClassName().equals(SelectAccountActivity.class.getName())) {
      throw new AssertionError("started " + intent);
    }
    return Robolectric.buildActivity(SelectAccountActivity.class, intent).setup().get();
  }

  /** Taps the account in the chooser and hands the chooser's result back to the entrance screen. */
  public static void choose(Activity entrance, SelectAccountActivity chooser, String email)
      throws InterruptedException {
    for (int i = 0; i < chooser.getListAdapter().getCount(); i++) {
      // Every matching row is clicked; if none matches the chooser never finishes and the wait
      // below fails after 20 s.
      if (chooser.getListAdapter().getItem(i).equals(email)) {
        shadowOf(chooser.getListView()).performItemClick(i);
      }
    }
    waitFor(chooser::isFinishing);
    returnResult(entrance, chooser);
  }

  /** The screen the app started last (from any screen), built from its Intent as the platform would. */
  public static <T extends Activity> T open(Class<T> screen) {
    // Taken from the application, so the screen is found whichever activity started it; the Intent
    // is consumed.
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    if (!intent.getComponent().getClassName().equals(screen.getName())) {
      throw new AssertionError("started " + intent);
    }
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** The next service the app started with that action or class, passing the others it started. */
  public static Intent startedService(String actionOrClass) {
    while (true) {
      // Non-matching services are taken off the queue and dropped on the way; an empty queue ends
      // the search with a failure.
      Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      if (service == null) {
        throw new AssertionError("no " + actionOrClass + " started");
      } else if (actionOrClass.equals(service.getAction()) || service.getComponent() != null
          && actionOrClass.equals(service.getComponent().getClassName())) {
        return service;
      }
    }
  }

  /** Hands the result the finished screen set back to the screen that started it. */
  public static void returnResult(Activity to, Activity finished) {
    // The finished screen's own Intent tells Robolectric which startActivityForResult request this
    // result answers.
    shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
  }

  /**
   * Picks the privacy (the spinner's position), writes the text and posts in the message composer; the
   * composer closes and its result goes back to the screen that asked for it.
   */
  public static void post(Activity asker, MessageActivity composer, String text, int privacy) {
    ((Spinner) composer.findViewById(R.id.privacy_spinner)).setSelection(privacy);
    // Lets the spinner's selection callback run before the text is typed and posted.
    shadowOf(Looper.getMainLooper()).idle();
    ((EditText) composer.findViewById(R.id.addCommentEditText)).setText(text);
    composer.findViewById(R.id.postButtonHolder).performClick();
    // A composer still open means the post was refused, for instance for empty text.
    if (!composer.isFinishing()) {
      throw new AssertionError("the composer stays open");
    }
    returnResult(asker, composer);
  }

  /** Taps the positive button of the latest alert dialog and lets its work start; the message it asked. */
  public static String confirm() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive button's work may post to the main looper; idling lets it start before the
    // caller checks anything.
    shadowOf(Looper.getMainLooper()).idle();
    return String.valueOf(shadowOf(dialog).getMessage());
  }

  /** Idles the main looper until the condition holds; fails after 20 s. Real threads do the HTTP. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // A deadline rather than a count of tries, since background threads take real time.
    long end = System.currentTimeMillis() + 20000;
    while (true) {
      // Idling first delivers results that background threads posted to the main thread, which the
      // condition may depend on.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("condition not met within 20 s");
      }
      // Gives the worker threads time without spinning the CPU.
      Thread.sleep(10);
    }
  }

  /**
   * Waits until the app's background tasks are done and their results delivered: a test ends with the
   * app at rest, so that none of its work runs into the next test (call it from @After).
   */
  public static void settle() throws InterruptedException {
    // The default AsyncTask pool and the pool OrkutAsyncTask keeps in its static EXECUTOR field,
    // read reflectively.
    ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
        ReflectionHelpers.getStaticField(OrkutAsyncTask.class, "EXECUTOR")};
    // All three must hold at the same time: no counted task unfinished, both pools idle with empty
    // queues, and no pending main-thread messages.
    waitFor(() -> UNFINISHED.get() == 0
        && Arrays.stream(pools).allMatch(p -> p.getActiveCount() == 0 && p.getQueue().isEmpty())
        && shadowOf(Looper.getMainLooper()).isIdle());
  }

  private static String http(String method, String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
    // Only the status and the body are used; a failing status makes getInputStream throw, which
    // fails the caller.
    c.setRequestMethod(method);
    try (InputStream in = c.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toString(StandardCharsets.UTF_8);
    }
  }

  /**
   * The device's part of AuthManager's invalidate-then-fetch: there the Google authenticator issues the
   * account's token again; Robolectric's shadow would drop it, and the second fetch would fail. Here the
   * account's token stays (registered in robolectric.properties).
   */
  @Implements(AccountManager.class)
  public static class GoogleAccountManager extends ShadowAccountManager {
    @Implementation
    @Override
    protected void invalidateAuthToken(String accountType, String authToken) {
    }

    /** As on a device, waiting for a token on the main thread fails: the authenticator answers later. */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String type, Bundle options,
        boolean notify, AccountManagerCallback<Bundle> callback, Handler handler) {
      // The real shadow's future is wrapped in a dynamic proxy that checks each call before
      // passing it on.
      AccountManagerFuture<Bundle> future = super.getAuthToken(account, type, options, notify, callback, handler);
      return (AccountManagerFuture<Bundle>) Proxy.newProxyInstance(Harness.class.getClassLoader(),
          new Class<?>[] {AccountManagerFuture.class}, (proxy, method, args) -> {
            // Only getResult is refused, and only on the main thread; a background thread gets the
            // token.
            if (method.getName().equals("getResult") && Looper.myLooper() == Looper.getMainLooper()) {
              throw new IllegalStateException("calling this from your main thread can lead to deadlock");
            }
            try {
              return method.invoke(future, args);
            } catch (InvocationTargetException e) {
              // Unwraps the reflective wrapper, so callers see the future's own exception.
              throw e.getCause();
            }
          });
    }
  }

  /*
   * The platform's own TabActivity, TabHost and LocalActivityManager, which start the tab screens as
   * children of their host: Robolectric's stand-ins for them record tabs and start nothing. These
   * shadows implement nothing, so the real classes run (registered in robolectric.properties).
   */
  @Implements(TabActivity.class)
  public static class PlatformTabActivity extends ShadowActivity {
  }

  @Implements(TabHost.class)
  public static class PlatformTabHost extends ShadowViewGroup {
  }

  @Implements(TabHost.TabSpec.class)
  public static class PlatformTabSpec {
  }

  /** A tab screen's parent is its host, as LocalActivityManager attached it. */
  @Implements(Activity.class)
  public static class PlatformParent extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected Activity getParent() {
      // The platform's private field that LocalActivityManager sets when it starts a tab screen;
      // screens not started that way fall back to the shadow's parent.
      Activity parent = ReflectionHelpers.getField(real, "mParent");
      return parent != null ? parent : super.getParent();
    }
  }

  /**
   * The platform refuses a service Intent that names no component or package only from apps that
   * target SDK 21 or higher (the manifest says 10); Robolectric refuses it always.
   */
  @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
  public static class PlatformServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
      // Checks only for targets of SDK 21 or higher; for this app's lower target, implicit service
      // Intents pass as on a device.
      if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
        super.validateServiceIntent(service);
      }
    }
  }

  /** No SDK sandbox here: the platform asks it of every activity LocalActivityManager starts. */
  @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
      isInAndroidSdk = false)
  public static class NoSdkSandbox {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
      // Always false, so LocalActivityManager starts every tab activity as an ordinary activity.
      return false;
    }
  }
}
