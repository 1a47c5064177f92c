/*
 * Drives the photo screens under Robolectric through real clicks, swipes and menu items: album
 * lists and their sharing, album grids, full-screen photos, comments, text shared from another
 * app, and photo uploads from a share, the camera and the gallery. Each result is checked twice,
 * on screen and in the server's stored records through Harness.held and Harness.state. The row and
 * cells helpers poll until a list or grid has as many laid-out children as adapter items, so index
 * lookups never see a half-built list. Uploads go through the upload screen and then through
 * UploadImageService, which the post helper starts by hand. MediaStoreProvider stands in for the
 * device's media store on the camera and gallery paths.
 */
package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.transport.UploadImageService;

/** Issue 11: albums, photos, comments, uploads and shared text through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class PhotosJobsTest {

  /**
   * Reads a child TextView of any root view, which lets the tests read a list row as well as a
   * whole screen.
   */
  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  private static String text(Activity a, int id) {
    // Goes through the window's decor view, so it finds views anywhere on the activity's screen.
    return text(a.getWindow().getDecorView(), id);
  }

  /** The list's rows once it shows count of them (headers included), laid out as on screen. */
  private static View row(Activity a, int listId, int count, int index) throws Exception {
    ListView list = (ListView) a.findViewById(listId);
    // The adapter count alone is not enough: getChildAt only returns rows that have been laid out,
    // so the child count must match as well.
    Harness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count
        && list.getChildCount() == count);
    return list.getChildAt(index);
  }

  /** Waits until the image view shows a photo from the server (64 pixels wide, unlike the placeholders). */
  private static void shows(View image) throws Exception {
    // Polls because the server image replaces the placeholder only once the image load has
    // finished.
    Harness.waitFor(() -> ((ImageView) image).getDrawable().getIntrinsicWidth() == 64);
  }

  @After
  public void settle() throws Exception {
    Harness.settle();
  }

  @Test
  public void albumsListedCreatedAndShared() throws Exception {
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    home.findViewById(R.id.photosButton).performClick();
    PhotosActivity photos = Harness.open(PhotosActivity.class);
    View vacation = row(photos, R.id.albumsListView, 2, 0);
    assertEquals("Vacation", text(vacation, R.id.albumTitleTextView));
    assertEquals("3 Photos", text(vacation, R.id.albumItemsCountTextView));
    // Spinner positions are the album's sharing: the first album shows position 2 and the second
    // shows position 1.
    assertEquals(2, ((Spinner) vacation.findViewById(R.id.privacy_spinner)).getSelectedItemPosition());
    shows(vacation.findViewById(R.id.albumImageView));
    View family = row(photos, R.id.albumsListView, 2, 1);
    assertEquals("1 photo", text(family, R.id.albumItemsCountTextView));
    Spinner privacy = (Spinner) family.findViewById(R.id.privacy_spinner);
    assertEquals(1, privacy.getSelectedItemPosition());

    privacy.setSelection(2);
    Harness.waitFor(() -> "Album sharing changed.".equals(ShadowToast.getTextOfLatestToast()));
    // Choosing position 2 stores accessorId "3" on the server record of album al2.
    Harness.waitFor(() -> "3".equals(Harness.held("albums", "id", "al2").optString("accessorId")));
    // With the server unreachable the change fails, and the spinner goes back to the last setting
    // the server accepted, position 2.
    Harness.unreachable(() -> {
      privacy.setSelection(0);
      Harness.waitFor(() -> "Could not change album sharing.".equals(ShadowToast.getTextOfLatestToast()));
    });
    assertEquals(2, privacy.getSelectedItemPosition());

    // Item 15 opens a dialog for a new album's title; the new album is added as the third and last
    // row.
    shadowOf(photos).clickMenuItem(15);
    ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.albumTitleEditText)).setText("Trip");
    Harness.confirm();
    assertEquals("Trip", text(row(photos, R.id.albumsListView, 3, 2), R.id.albumTitleTextView));
    // An album created this way gets accessorId "1" on the server.
    assertEquals("1", Harness.held("albums", "title", "Trip").getString("accessorId"));
  }

  /** Alice's Vacation album grid, opened from her album list. */
  private static AlbumViewActivity vacation() throws Exception {
    Harness.signIn("alice@gmail.com").findViewById(R.id.photosButton).performClick();
    row(Harness.open(PhotosActivity.class), R.id.albumsListView, 2, 0).performClick();
    AlbumViewActivity album = Harness.open(AlbumViewActivity.class);
    // Waits for all three photos of the album to be laid out, so callers can tap any cell.
    cells(album, 3);
    return album;
  }

  private static GridView cells(Activity album, int count) throws Exception {
    GridView grid = (GridView) album.findViewById(R.id.photosGridView);
    Harness.waitFor(() -> grid.getAdapter() != null && grid.getCount() == count && grid.getChildCount() == count);
    return grid;
  }

  /** The photo at that grid position, opened full screen by a tap. */
  private static PhotoViewActivity photo(AlbumViewActivity album, int position) throws Exception {
    GridView grid = cells(album, 3);
    // The id passed is the position too, so a tap on cell i opens photo i + 1 of 3.
    grid.performItemClick(grid.getChildAt(position), position, position);
    PhotoViewActivity view = Harness.open(PhotoViewActivity.class);
    Harness.waitFor(() -> text(view, R.id.photoCountTextView).equals("Photo " + (position + 1) + " of 3"));
    return view;
  }

  /** A sideways swipe, the finger moving by dx, as the touch screen reports it. */
  private static void swipe(Consumer<MotionEvent> target, int dx) {
    // Worked example for dx = -150: the finger goes down at x 200, moves through 163, 125, 88 and
    // 50 (integer division truncates toward zero) at 10 ms steps, and lifts at x 50 after 50 ms. A
    // negative dx goes to the next photo and a positive one to the previous photo.
    long t = SystemClock.uptimeMillis();
    target.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
    for (int i = 1; i <= 4; i++) {
      target.accept(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 200 + dx * i / 4, 300, 0));
    }
    target.accept(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
  }

  @Test
  public void albumGridOpensAndItsOwnerEditsIt() throws Exception {
    AlbumViewActivity album = vacation();
    // Item 18 opens the album editor filled with the current title and description.
    shadowOf(album).clickMenuItem(18);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    EditText title = (EditText) dialog.findViewById(R.id.albumTitleEditText);
    EditText description = (EditText) dialog.findViewById(R.id.albumDescriptionEditText);
    assertEquals("Vacation", title.getText().toString());
    assertEquals("Beach days", description.getText().toString());
    title.setText("Holidays");
    description.setText("Sun and sea");
    Harness.confirm();
    // The server record al1 keeps the new title and description once the dialog is confirmed.
    Harness.waitFor(() -> "Holidays".equals(Harness.held("albums", "id", "al1").optString("title")));
    assertEquals("Sun and sea", Harness.held("albums", "id", "al1").getString("description"));

    RoboMenu menu = new RoboMenu();
    album.onCreateOptionsMenu(menu);
    assertNotNull(menu.findItem(18));

    // Another user's profile, with id "102", opened on its Photos tab; the tab's list lives in the
    // activity that the LocalActivityManager holds as current.
    ProfileHostActivity bob = Robolectric.buildActivity(ProfileHostActivity.class,
        new Intent().putExtra("id", "102")).setup().get();
    bob.getTabHost().setCurrentTabByTag("Photos");
    Activity tab = bob.getLocalActivityManager().getCurrentActivity();
    View concerts = row(tab, R.id.albumsListView, 2, 1);
    assertEquals("Concerts", text(concerts, R.id.albumTitleTextView));
    // An album the user does not own shows no sharing spinner, and its grid menu has no edit item
    // 18.
    assertEquals(View.GONE, concerts.findViewById(R.id.privacy_spinner).getVisibility());
    concerts.performClick();
    AlbumViewActivity bobs = Harness.open(AlbumViewActivity.class);
    cells(bobs, 1);
    menu = new RoboMenu();
    bobs.onCreateOptionsMenu(menu);
    assertNull(menu.findItem(18));
  }

  @Test
  public void photoShownFullScreenTogglesBarsAndSlides() throws Exception {
    AlbumViewActivity album = vacation();
    PhotoViewActivity view = photo(album, 0);
    assertEquals("Sunset", text(view, R.id.photoCaptionTextView));
    assertEquals("1 comment", text(view, R.id.textView1));
    View image = view.findViewById(R.id.photoImageView);
    shows(image);
    // A tap on the photo hides the count bar, and a second tap shows it again.
    image.performClick();
    assertEquals(View.GONE, view.findViewById(R.id.photoCountBar).getVisibility());
    image.performClick();
    assertEquals(View.VISIBLE, view.findViewById(R.id.photoCountBar).getVisibility());
    // The same gesture is delivered three ways: to the image view, to the activity's onTouchEvent,
    // and to the switcher's current view; each path must move the photo.
    swipe(image::dispatchTouchEvent, -150);
    assertEquals("Photo 2 of 3", text(view, R.id.photoCountTextView));
    assertEquals("Sea", text(view, R.id.photoCaptionTextView));
    swipe(view::onTouchEvent, 150);
    assertEquals("Photo 1 of 3", text(view, R.id.photoCountTextView));
    // A swipe back from photo 1 wraps around to photo 3, which has no caption, so the caption view
    // is GONE.
    swipe(((ViewSwitcher) view.findViewById(R.id.viewSwitcher)).getCurrentView()::dispatchTouchEvent, 150);
    assertEquals("Photo 3 of 3", text(view, R.id.photoCountTextView));
    assertEquals(View.GONE, view.findViewById(R.id.photoCaptionTextView).getVisibility());

    // A swipe before the photo list has come (the cache answers late) leaves the photo opened.
    ConcurrentLinkedQueue<Runnable> late = new ConcurrentLinkedQueue<Runnable>();
    // Every AsyncTask started from here on is held in the queue instead of run, so the photo list
    // cannot arrive before the swipe.
    AsyncTask.setDefaultExecutor(late::add);
    GridView grid = cells(album, 3);
    grid.performItemClick(grid.getChildAt(1), 1, 1);
    PhotoViewActivity early = Harness.open(PhotoViewActivity.class);
    swipe(early.findViewById(R.id.photoImageView)::dispatchTouchEvent, -150);
    Harness.executorRule();
    // Hands the held tasks to the thread pool, so the photo list loads only after the swipe.
    late.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
    Harness.waitFor(() -> text(early, R.id.photoCountTextView).equals("Photo 2 of 3"));
    assertEquals("Sea", text(early, R.id.photoCaptionTextView));
  }

  @Test
  public void photoCommentedAndOwnCommentDeleted() throws Exception {
    PhotoViewActivity view = photo(vacation(), 0);
    // The comment button opens the composer, and Harness.post sends the text from it.
    view.findViewById(R.id.commentButtonContainer).performClick();
    Harness.post(view, Harness.open(MessageActivity.class), "Lovely colours", 0);
    // The count text goes from "1 comment" to "2 comments", and the server's comment record points
    // at photo "pa1".
    Harness.waitFor(() -> text(view, R.id.textView1).equals("2 comments"));
    JSONObject comment = Harness.held("comments", "content", "Lovely colours");
    assertEquals("pa1", comment.getString("on"));

    view.findViewById(R.id.photoCommentsContainer).performClick();
    PhotoCommentsActivity comments = Harness.open(PhotoCommentsActivity.class);
    // The list has four rows with a header at row 0, so the new comment is at row 1; a top of 0
    // for row 0 shows the list starts scrolled to the top.
    View mine = row(comments, R.id.photoCommentsListView, 4, 1);
    assertEquals(0, row(comments, R.id.photoCommentsListView, 4, 0).getTop());
    assertEquals("Alice Silva", text(mine, R.id.commentNameTextView));
    mine.findViewById(R.id.deleteCommentImageView).performClick();
    Harness.confirm();
    // Deleting row 1 and confirming removes the record on the server and shrinks the list to three
    // rows, moving the next comment up to row 1.
    Harness.waitFor(() -> Harness.held("comments", "content", "Lovely colours") == null);
    assertEquals("Bob Santos", text(row(comments, R.id.photoCommentsListView, 3, 1), R.id.commentNameTextView));

    // Opened to write at once: the editor comes once, not again with the reloads after the post.
    PhotoCommentsActivity writing = Robolectric.buildActivity(PhotoCommentsActivity.class,
        new Intent(comments.getIntent()).putExtra("viewComments", false)).setup().get();
    Harness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    Harness.post(writing, Harness.open(MessageActivity.class), "Once more", 0);
    row(writing, R.id.photoCommentsListView, 4, 1);
    Harness.settle();
    // After the post and the list reload, no second composer may have been started.
    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
  }

  @Test
  public void captionEditedAndTheShownPhotoDeleted() throws Exception {
    AlbumViewActivity album = vacation();
    PhotoViewActivity view = photo(album, 0);
    // Item 2 opens a dialog whose whole view is the caption EditText, filled with the current
    // caption.
    shadowOf(view).clickMenuItem(2);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    EditText caption = (EditText) shadowOf(dialog).getView();
    assertEquals("Sunset", caption.getText().toString());
    caption.setText("Golden sunset");
    Harness.confirm();
    Harness.waitFor(() -> text(view, R.id.photoCaptionTextView).equals("Golden sunset"));
    assertEquals("Golden sunset", Harness.held("photos", "id", "ph1").getString("title"));

    swipe(view.findViewById(R.id.photoImageView)::dispatchTouchEvent, -150);
    assertEquals("Sea", text(view, R.id.photoCaptionTextView));
    // Item 3 deletes the photo being shown, ph2 after the swipe, and ph1 stays; the screen then
    // finishes.
    shadowOf(view).clickMenuItem(3);
    Harness.confirm();
    Harness.waitFor(view::isFinishing);
    assertEquals("Photo deleted.", ShadowToast.getTextOfLatestToast());
    assertNull(Harness.held("photos", "id", "ph2"));
    assertNotNull(Harness.held("photos", "id", "ph1"));
    // The album grid gets the viewer's result and reloads, showing 2 cells instead of 3.
    Harness.returnResult(album, view);
    cells(album, 2);
  }

  /** What another app's implicit intent starts: the screen the manifest resolves it to. */
  private static <T extends Activity> T sent(Class<T> type, Intent intent) {
    // Resolves the implicit intent through the manifest, as another app's intent would be, and
    // checks the screen it reaches.
    ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
    assertEquals(type.getName(), target.activityInfo.name);
    // setClassName changes the intent passed in, which is why callers pass a new copy of their
    // base intent each time.
    return Robolectric.buildActivity(type, intent.setClassName(target.activityInfo.packageName, type.getName()))
        .setup().get();
  }

  /** The composer the screen opened, left by the button; its result handed back. */
  private static MessageActivity compose(Activity caller, int button) {
    // Takes the composer that the caller started, clicks the given button on it, and hands the
    // composer's result back to the caller.
    MessageActivity message = Harness.open(MessageActivity.class);
    message.findViewById(button).performClick();
    Harness.returnResult(caller, message);
    return message;
  }

  @Test
  public void textSharedFromAnotherAppIsPostedOrCancelled() throws Exception {
    Harness.signIn("alice@gmail.com");
    // The server's activity count before the share is the baseline: a cancelled share must leave
    // it unchanged.
    int before = Harness.state().getJSONArray("activities").length();
    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read this!");
    ShareTextActivity cancelled = sent(ShareTextActivity.class, new Intent(send));
    compose(cancelled, R.id.cancelButtonHolder);
    assertEquals(before, Harness.state().getJSONArray("activities").length());

    ShareTextActivity share = sent(ShareTextActivity.class, new Intent(send));
    // A posted share first fills the composer with the shared text and labels its button "Share".
    MessageActivity message = compose(share, R.id.postButtonHolder);
    assertEquals("Read this!", text(message, R.id.addCommentEditText));
    assertEquals("Share", text(message, R.id.postButtonText));
    Harness.waitFor(share::isFinishing);
    assertEquals("Shared on orkut.", ShadowToast.getTextOfLatestToast());
    JSONObject posted = Harness.held("activities", "content", "Read this!");
    // The stored activity carries the title "Alice shared" and actor "101".
    assertEquals("Alice shared", posted.getString("title"));
    assertEquals("101", posted.getString("actor"));
  }

  /** The device's media store: it scans image files in, and gives the file path of each. */
  public static final class MediaStoreProvider extends ContentProvider {
    /**
     * Static, so the entries and their numbering carry over from one provider instance to the
     * next.
     */
    static final Map<Uri, String> FILES = new HashMap<Uri, String>();

    @Override
    public Bundle call(String method, String path, Bundle extras) {
      // Each call stores the path under a new uri numbered by the map's size: the first path gets
      // .../1 and the second .../2. The same path called twice gets two uris.
      Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (FILES.size() + 1));
      FILES.put(uri, path);
      Bundle out = new Bundle();
      out.putParcelable(Intent.EXTRA_STREAM, uri);
      return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // A one-row cursor whose DATA column holds the file path; an unknown uri gives a row with
      // null.
      MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
      c.addRow(new Object[] {FILES.get(uri)});
      return c;
    }

    // Nothing else of the media store is used.
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String selection, String[] args) { return 0; }
  }

  /** A picture from the server's data (a real PNG) copied to that file. */
  private static File picture(File file, String name) throws Exception {
    file.getParentFile().mkdirs();
    // Copies from the folder that holds Harness.DATA, creating the target's folders and
    // overwriting any earlier copy.
    Files.copy(new File(Harness.DATA.getParentFile(), name).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return file;
  }

  /**
   * Posts from the upload screen once the albums have come; runs the service it starts as the
   * platform would and waits for the receiver's message; the server's record of the new photo,
   * whose image the server gives back byte for byte as sent.
   */
  private static JSONObject post(UploadImageActivity upload) throws Exception {
    View post = upload.findViewById(R.id.postButtonHolder);
    // The post button is enabled only once the albums have loaded.
    Harness.waitFor(post::isEnabled);
    assertNotNull(((ImageView) upload.findViewById(R.id.uploadImageView)).getDrawable());
    int before = Harness.state().getJSONArray("photos").length();
    // Clearing the toasts keeps an earlier "Photo uploaded." from ending the wait below too soon.
    ShadowToast.reset();
    post.performClick();
    Harness.waitFor(upload::isFinishing);
    // The click only finishes the screen and starts the service. Robolectric does not run a
    // started service, so the test builds it and delivers the start command itself.
    Intent service = Harness.startedService(UploadImageService.class.getName());
    Robolectric.buildService(UploadImageService.class, service).create().startCommand(0, 1);
    Harness.waitFor(() -> "Photo uploaded.".equals(ShadowToast.getTextOfLatestToast()));
    JSONArray photos = Harness.state().getJSONArray("photos");
    assertEquals(before + 1, photos.length());
    // The new photo is appended, so it sits at the old length as its index.
    JSONObject photo = photos.getJSONObject(before);
    try (InputStream in = new URL(Harness.server() + "/img/full/" + photo.getString("image")).openStream()) {
      assertArrayEquals(service.getByteArrayExtra("body"), in.readAllBytes());
    }
    return photo;
  }

  /**
   * The camera the screen started takes the data file's picture of that name, the camera screen
   * recreated meanwhile if so (low memory); the upload screen it opens.
   */
  private static UploadImageActivity capture(String name, boolean recreated) throws Exception {
    ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    // The camera screen starts the system capture for a result, naming the output uri that the
    // screen got from MediaStoreProvider.call.
    Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    // The output uri is looked up in FILES, and the picture is written to that path, as a camera
    // would write it.
    picture(new File(MediaStoreProvider.FILES.get(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), name);
    if (recreated) {
      // Recreating before the result checks that the camera screen keeps its output uri across
      // being rebuilt.
      camera.recreate();
    }
    // Null data as a result: the image is only in the output file.
    shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, null);
    return Harness.open(UploadImageActivity.class);
  }

  @Test
  public void photosUploadedFromAnotherAppTheCameraAndTheGallery() throws Exception {
    ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: a missing file decodes to null
    HomescreenActivity home = Harness.signIn("alice@gmail.com");
    File shared = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png"), "ph1.png");
    UploadImageActivity upload = sent(UploadImageActivity.class, new Intent(Intent.ACTION_SEND)
        .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared)));
    // An upload shared from another app defaults to "Friends".
    assertEquals("Friends", text(upload, R.id.visibility_text));
    upload.findViewById(R.id.captionButton).performClick();
    ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("From the beach");
    Harness.confirm();
    assertEquals("From the beach", text(upload, R.id.photoCaptionTextView));
    JSONObject photo = post(upload);
    assertEquals("From the beach", photo.getString("title"));
    String mobile = photo.getString("album");
    // With no album chosen, the upload goes into a "Mobile Photos" album made for it.
    assertEquals("Mobile Photos", Harness.held("albums", "id", mobile).getString("title"));

    // Registers MediaStoreProvider for the media store authority, so the camera and gallery paths
    // below reach it.
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    home.findViewById(R.id.photosButton).performClick();
    PhotosActivity albums = Harness.open(PhotosActivity.class);
    // Item 16 on the album list opens the camera; that upload also goes into the mobile album,
    // which is reused rather than made again.
    shadowOf(albums).clickMenuItem(16);
    assertEquals(mobile, post(capture("ph2.png", false)).getString("album"));

    assertEquals("Mobile Photos", text(row(albums, R.id.albumsListView, 3, 2), R.id.albumTitleTextView));
    row(albums, R.id.albumsListView, 3, 0).performClick();
    AlbumViewActivity album = Harness.open(AlbumViewActivity.class);
    cells(album, 3);
    shadowOf(album).clickMenuItem(16);
    UploadImageActivity captured = capture("ph1.png", true);
    // The camera upload opened from this album's grid defaults to "Public" and stays open after
    // the camera screen was recreated.
    assertEquals("Public", text(captured, R.id.visibility_text));
    assertFalse(captured.isFinishing());
    // Item 17 opens the gallery picker, which asks for an image from the media store's images uri.
    shadowOf(album).clickMenuItem(17);
    PickPhotoActivity pick = Harness.open(PickPhotoActivity.class);
    Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
    assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
    // Registers the copied file through the provider's call and gets the uri returned as the
    // picked image.
    Uri picked = MediaStore.scanFile(pick.getContentResolver(),
        picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"), "ph3.png"));
    shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
    // An upload picked from inside album al1 goes into that album, and the grid grows to 4 cells.
    assertEquals("al1", post(Harness.open(UploadImageActivity.class)).getString("album"));
    cells(album, 4);
  }

  @Test
  public void uploadsThatFailAreToldAndCanBeRetried() throws Exception {
    Harness.signIn("alice@gmail.com");
    File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png");
    Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
    // The shared file does not exist yet, so the image decodes to null and the upload screen
    // finishes at once.
    assertTrue(sent(UploadImageActivity.class, new Intent(send)).isFinishing());
    picture(shared, "ph1.png");
    UploadImageActivity upload = sent(UploadImageActivity.class, new Intent(send));
    View post = upload.findViewById(R.id.postButtonHolder);
    Harness.waitFor(post::isEnabled);
    // Offline, making the album fails with "Error creating album.", and the post button stays
    // visible so the post can be tried again.
    Harness.unreachable(() -> {
      post.performClick();
      Harness.waitFor(() -> "Error creating album.".equals(ShadowToast.getTextOfLatestToast()));
    });
    assertEquals(View.VISIBLE, post.getVisibility());
    post.performClick();
    Harness.waitFor(upload::isFinishing);
    Intent service = Harness.startedService(UploadImageService.class.getName());
    int before = Harness.state().getJSONArray("photos").length();
    ShadowToast.reset();
    // The service runs while the server is unreachable: it shows the generic error, never the
    // success toast, and the server's photo count stays unchanged.
    Harness.unreachable(() -> {
      Robolectric.buildService(UploadImageService.class, service).create().startCommand(0, 1);
      Harness.waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
    });
    assertFalse(ShadowToast.showedToast("Photo uploaded."));
    assertEquals(before, Harness.state().getJSONArray("photos").length());
  }
}
