/*
 * Runs the app as a device would, with no test double in the way: first the host setup steps, then
 * the manifest's launcher activity, the account chooser and the loaded home screen. The Harness
 * calls must all come before any activity is built, because the launcher activity asks for an
 * account as soon as it starts. The test waits for the home screen's loaded state before reading
 * its texts and drawing it. Native graphics mode is what makes that drawing produce real pixels
 * for target/home.png.
 */
package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.google.orkut.orkroid.SelectAccountActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host's part, as a device gives it, and then the app on its own. Starts the
 * stand-in server with the data file and sets orkut.server, adds the data's signed-in Google account with
 * its token to the device, applies the executor rule, launches the manifest's launcher activity, picks the
 * account in the app's chooser, prints what the home screen shows and writes target/home.png.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  /** The first account of the data file. */
  static final String ACCOUNT = "alice@gmail.com";

  @Test
  public void start() throws Exception {
    Harness.freshProcess();
    System.out.println("stand-in server " + Harness.server() + " with " + Harness.DATA);
    Harness.reset();
    Harness.addAccount(ACCOUNT);
    Harness.executorRule();

    Context app = RuntimeEnvironment.getApplication();
    // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity; asSubclass throws
    // ClassCastException if that class is not an Activity.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Activity home = Robolectric.buildActivity(
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
        .setup().get();
    SelectAccountActivity chooser = Harness.chooser(home);
    System.out.println("chooser: " + texts(chooser.getWindow().getDecorView(), new StringBuilder()));
    Harness.choose(home, chooser, ACCOUNT);
    View badge = home.findViewById(R.id.pendingFriendsBadge);
    // The wait covers both an enabled Updates button and a visible pending-friends badge, so the
    // printout and the screenshot show a loaded home screen.
    Harness.waitFor(() -> home.findViewById(R.id.updatesButton).isEnabled()
        && badge.getVisibility() == View.VISIBLE);

    View screen = home.getWindow().getDecorView();
    System.out.println("home: " + texts(screen, new StringBuilder()));
    // createBitmap throws IllegalArgumentException for a zero width or height, so this relies on
    // the decor view having been laid out by setup().
    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(shot));
    File png = new File("target/home.png");
    try (OutputStream out = new FileOutputStream(png)) {
      // For PNG the quality value is ignored because the format is lossless; compress returns
      // false if writing fails.
      assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
    }
    System.out.println("screenshot " + png.getAbsolutePath());
    Harness.settle();
  }

  /** The texts of the visible views, in screen order, separated by " | ". */
  private static StringBuilder texts(View view, StringBuilder out) {
    // A view that is not VISIBLE hides its whole subtree, and a TextView with no text adds
    // nothing.
    if (view.getVisibility() != View.VISIBLE) {
      return out;
    } else if (view instanceof TextView && ((TextView) view).length() > 0) {
      // The separator goes only between entries, so the first text has none before it.
      out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts(((ViewGroup) view).getChildAt(i), out);
      }
    }
    return out;
  }
}
