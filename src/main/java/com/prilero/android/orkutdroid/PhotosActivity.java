/*
 * Lists the photo albums of the profile user and offers new album, camera and gallery actions from
 * the options menu. getAlbums fills the list from the albums cache and shows a single text row
 * when the list is empty. The OK button of the new-album dialog evicts the cache and starts a
 * create task. onOrkroidTaskFinished answers that task by starting a share task for the new album,
 * and when the share succeeds it calls refresh, which evicts the cache again and reloads.
 * currentPosition and top carry the list's scroll position from onPause to onResume.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.Album;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.CreateAlbumTx;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.PhotosListAdapter;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

/**
 * Shows the photo albums of the user from getProfileUserId() and offers new album, camera and gallery
 * actions. Creating an album is a chain of two tasks: create, then share with friends, then
 * refresh.
 */
public class PhotosActivity extends BaseProfileActivity implements OrkroidTask.Listener {

  /**
   * Kept as a field so the cancel listener, which is built before the dialog exists, can reach the
   * dialog; it is assigned by builder.create() before the dialog is shown.
   */
  AlertDialog albumDialog;
  private ListView albumsListView;
  /**
   * Index of the first visible row and, in top, that row's pixel offset from the list's top edge.
   * Both are saved in onPause and used again in onResume.
   */
  private int currentPosition;
  private int top;
  /**
   * Looks the view up once and reuses it on later calls.
   */
  private ListView getAlbumsListView() {
    if(null == albumsListView) {
      albumsListView = (ListView) findViewById(R.id.albumsListView);
    }
    return albumsListView;
  }
  private void getAlbums() {
    getProgressSpinner().setVisibility(View.VISIBLE);
    // The spinner is made visible before the request, and the same spinner is handed to the
    // callback. cached tells the callback whether the result came from the cache.
    OrkutdroidCacheManager.getAlbumsCache().get(getProfileUserId(), new OrkutdroidCallback(this, getProgressSpinner()) {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Object resultObject, boolean cached) {
          List<Album> result = (List<Album>) resultObject;
          // An empty result still gets an adapter: one plain row holding the no_visible_photos
          // text, so the list never stays blank.
          if (result.size() > 0){
            PhotosListAdapter adapter = new PhotosListAdapter(PhotosActivity.this, result, PhotosActivity.this);
            getAlbumsListView().setAdapter(adapter);
          }
          else {
            getAlbumsListView().setAdapter(new ArrayAdapter(PhotosActivity.this, R.layout.listitem, new String[] {getString(R.string.no_visible_photos)}));
          }
          super.onSuccess(result, cached);
        }
      });
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.photos_activity);
    if (!Utilities.isOnline(this)) {
      Toast.makeText(this, R.string.network_not_available_please_check_your_settings_, Toast.LENGTH_LONG).show();
    }
    // When opened from the home screen, the title bar is shown instead of the profile header.
    // Otherwise the header is added before getAlbums sets any adapter, because older platform
    // releases reject addHeaderView after setAdapter.
    if(getIntent().getBooleanExtra("fromHomeScreen", false)) {
      findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
    }
    else {
      getAlbumsListView().addHeaderView(buildHeader());
      findViewById(R.id.headerDivider).setVisibility(View.VISIBLE);
    }
    getAlbums();
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuItem item;
    // Item ids 15, 16 and 17 must match the cases in onOptionsItemSelected; the values 3 to 5 only
    // set the order of the items.
    item = menu.add(0, 15, 3, R.string.new_album);
    item.setIcon(android.R.drawable.ic_menu_add);
    item = menu.add(0, 16, 4, R.string.take_photo);
    item.setIcon(android.R.drawable.ic_menu_camera);
    item = menu.add(0, 17, 5, R.string.select_photo);
    item.setIcon(android.R.drawable.ic_menu_gallery);
    return super.onCreateOptionsMenu(menu);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    switch (item.getItemId()) {
    case 15:
      //This view will pop up when user clicks on the add button.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      View addAlbumView = LayoutInflater.from(PhotosActivity.this).inflate(R.layout.add_album_dialog,
                                                                           (ViewGroup) findViewById(R.layout.profile_host_activity));
      final EditText text;
      text = (EditText) addAlbumView.findViewById(R.id.albumTitleEditText);
      // The title field's keyboard shows a Next action.
      text.setImeOptions(EditorInfo.IME_ACTION_NEXT);
      EditText descText = (EditText) addAlbumView.findViewById(R.id.albumDescriptionEditText);
      // The description field is hidden, and createAlbum below always gets an empty description.
      descText.setVisibility(View.GONE);
      builder.setView(addAlbumView);
      builder.setMessage(R.string.create_album).setCancelable(true).setNegativeButton(R.string.cancel,
                                                                                      new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            albumDialog.cancel();
          }
        });
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            String albumTitle = text.getText().toString();
            getProgressSpinner().setVisibility(View.VISIBLE);
            // The cached album list is evicted before creating, so the next fetch reloads from the
            // server and includes the new album.
            OrkutdroidCacheManager.getAlbumsCache().evict(getProfileUserId());
            try {
              BatchTransaction batch = OrkutAdapterFactory.getOrkutAdapter().newBatch();
              batch.add(OrkutAdapterFactory.getOrkutAdapter().getAlbumsTF().createAlbum(albumTitle, ""));
              // The result comes back through onOrkroidTaskFinished under the TASK_CREATE_ALBUM
              // type, and that method carries the chain on.
              OrkroidTask.execute(OrkutApplicationConstants.OrkutTaskType.TASK_CREATE_ALBUM.thisValue, batch, PhotosActivity.this);
            }
            catch (OrkutAdapterException e) {
              // No task was started, so nothing else will hide the spinner or tell the user.
              getProgressSpinner().setVisibility(View.GONE);
              e.printStackTrace();
              Utilities.showError(PhotosActivity.this, getString(R.string.error_creating_album_));
            }
          }
        });
      albumDialog = builder.create();
      albumDialog.getWindow().setLayout(-20, -160);
          albumDialog.show();
          return true;
    case 16:
      //This intent will open camera application to take the photo.
      Intent cameraIntent = new Intent(this, CameraActivity.class);
      startActivity(cameraIntent);
      return true;
    case 17:
      //This intent will open gallery photos and user can pick photo to upload.
      Intent pickPhotoIntent = new Intent(this, PickPhotoActivity.class);
          startActivity(pickPhotoIntent);
          return true;
        default:
          return super.onOptionsItemSelected(item);
        }
      }
  @Override
  protected final int getHelpSiteCode() {
    return 4;
  }
  @Override
  public final void onOrkroidTaskFinished(String taskType, BatchTransaction batch, Exception e) {
    if (taskType.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_CREATE_ALBUM.thisValue)) {
      boolean success = false;
      try {
        success = Utilities.didOrkroidTaskSucceed(this, batch, getString(R.string.error_creating_album_), e,
                                                  getString(R.string.error_creating_album_));
      }
      catch (Throwable error) {
        getProgressSpinner().setVisibility(View.GONE);
        throw error;
      }
      if (!success) {
        getProgressSpinner().setVisibility(View.GONE);
      }
      else {
        getProgressSpinner().setVisibility(View.GONE);
        // The batch holds exactly one transaction, added in the OK handler, so index 0 is the
        // CreateAlbumTx.
        CreateAlbumTx t = (CreateAlbumTx) batch.getTransaction(0);
        // A batch can pass the success check while its single transaction still carries an error,
        // so this second check is needed.
        if (t.hasError()) {
          Utilities.showError(this, t.getError().toString());
        }
        else {
          Album album = t.getAlbum();
          //Share album with friends.
          getProgressSpinner().setVisibility(View.VISIBLE);
          try {
            BatchTransaction batchShare = OrkutAdapterFactory.getOrkutAdapter().newBatch();
            // The share request is made with the Album object that the create step returned.
            batchShare.add(OrkutAdapterFactory.getOrkutAdapter().getAlbumsTF().shareAlbumWithFriends(album));
            OrkroidTask.execute(OrkutApplicationConstants.OrkutTaskType.TASK_SHARE_ALBUM.thisValue, batchShare,
                                this);
          }
          catch (OrkutAdapterException ex) {
            onOrkroidTaskFinished("", null, ex);
          }
        }
      }
    }
    else if (taskType.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_SHARE_ALBUM.thisValue)) {
      try {
        // On failure it returns without refreshing. The finally block still hides the spinner on
        // every path out of this branch.
        boolean success = Utilities.didOrkroidTaskSucceed(this, batch, getString(R.string.error_creating_album_), e,
                                                  getString(R.string.error_creating_album_));
        if (!success) {
          return;
        }
        else {
          refresh();
        }
      }
      catch (OrkutAdapterException e1) {
        e1.printStackTrace();
        Utilities.showError(this, getString(R.string.error_creating_album_));
      }
      finally {
        getProgressSpinner().setVisibility(View.GONE);
      }
      return;
    }
    super.onOrkroidTaskFinished(taskType, batch, e);
  }
  @Override
  protected void onPause() {
    super.onPause();
    // The position is saved here because the list can be rebuilt while the activity is away.
    currentPosition = getAlbumsListView().getFirstVisiblePosition();
    View v = getAlbumsListView().getChildAt(0);
    // getChildAt(0) is null when the list shows no rows, and the offset then falls back to 0.
    top = (v == null) ? 0 : v.getTop();
  }
  @Override
  protected void onResume() {
    super.onResume();
    if ( getAlbumsListView() != null ){
      // On the first resume both values are still 0, which scrolls to the top.
      getAlbumsListView().setSelectionFromTop(currentPosition, top);
    }
  }
  @Override
  protected final void refresh() {
    super.refresh();
    // Without this eviction, getAlbums would be answered from the cache with the old list.
    OrkutdroidCacheManager.getAlbumsCache().evict(getProfileUserId());
    getAlbums();
  }
}
