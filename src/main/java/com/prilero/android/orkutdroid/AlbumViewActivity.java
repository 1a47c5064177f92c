/*
 * Shows the photos of one album in a grid, loading them from the photos cache under the key
 * "userId albumId". Tapping a photo opens PhotoViewActivity for a result; a returned photo id is
 * removed from the shared photos list, and the adapter is told to redraw. The album's owner also
 * gets menu items to take or pick a photo and to edit the album's title and description, which
 * sends an update task. refresh evicts both caches and reloads, and it also runs when a "refresh"
 * broadcast arrives while the screen is resumed.
 */
package com.prilero.android.orkutdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.Album;
import com.google.orkut.client.api.AlbumsTxFactory;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.client.api.Photo;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.PhotoGridGalleryAdapter;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.List;

public class AlbumViewActivity extends OrkutBaseActivity implements
    OrkroidTask.Listener {
  private GridView gridView;

  /**
   * Album passed in the "album" extra. It is edited in place by the edit dialog before the update
   * is sent.
   */
  Album editAlbum = null;

  String userId;

  private String albumId;

  private ProgressBarMonitor progressSpinner;

  private PhotoGridGalleryAdapter mAdapter;

  private int visibility;

  private TextView noPhotosMessage;

  /**
   * The same list backs mAdapter, so removing an item and calling notifyDataSetChanged updates the
   * grid.
   */
  private List<Photo> photos;

  AlertDialog editAlbumDialog;

  private IntentFilter mIntentFilter;

  /**
   * Requires the "userAlbum" extra as {userId, albumId} and the "album" extra. When offline, it
   * only warns and still asks the cache for photos.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.albumgridview_activity);
    if (!Utilities.isOnline(this)) {
      Toast.makeText(
          this,
          getResources().getString(R.string.network_not_available_please_check_your_settings_),
          Toast.LENGTH_LONG).show();
    }

    String[] userAlbum = getIntent().getStringArrayExtra("userAlbum");
    userId = userAlbum[0];
    albumId = userAlbum[1];
    editAlbum = (Album) getIntent().getSerializableExtra("album");
    // The album's accessor id is passed on as "visibility" to the photo view, the camera and photo
    // picking.
    visibility = editAlbum.getAccessorId();
    noPhotosMessage = (TextView) findViewById(R.id.emptyLabel);
    progressSpinner = new ProgressBarMonitor(
        ((ProgressBar) findViewById(R.id.progressSpinner)),
        ((ImageView) findViewById(R.id.refreshImg)));
    gridView = (GridView) findViewById(R.id.photosGridView);
    gridView.setOnItemClickListener(photoClick);
    mIntentFilter = new IntentFilter();
    mIntentFilter.addAction("refresh");
    getPhotos();
  }

  private void getPhotos() {
    progressSpinner.setVisibility(View.VISIBLE);
    noPhotosMessage.setVisibility(View.GONE);
    // The key is the user id and album id joined by a space, for example "u1 a9". refresh evicts
    // this same key.
    OrkutdroidCacheManager.getPhotosCache().get(userId + " " + albumId,
        new OrkutdroidCallback(AlbumViewActivity.this, progressSpinner) {

          @SuppressWarnings("unchecked")
          @Override
          public void onSuccess(Object userData, boolean freshData) {
            photos = (List<Photo>) userData;
            // For an empty album only the label is shown, mAdapter stays unset and the grid
            // drops the photos it showed.
            if (photos.size() > 0) {
              mAdapter = new PhotoGridGalleryAdapter(AlbumViewActivity.this,
                  R.id.photoCaptionTextView, photos);
              AlbumViewActivity.this.gridView.setAdapter(mAdapter);
            } else {
              AlbumViewActivity.this.gridView.setAdapter(null);
              noPhotosMessage.setVisibility(View.VISIBLE);
            }
            super.onSuccess(userData, freshData);
          }

        });

  }

  /**
   * position indexes photos directly, because the adapter is built from that same list.
   */
  AdapterView.OnItemClickListener photoClick = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> p, View v, int position, long id) {
      Intent intent = new Intent(AlbumViewActivity.this, PhotoViewActivity.class);
      intent.putExtra("userId", userId);
      intent.putExtra("albumId", albumId);
      intent.putExtra("photoId", photos.get(position)
          .getId());
      intent.putExtra("activityId", photos.get(position)
          .getActivityId());
      intent.putExtra("photoSubtitle", photos.get(position)
          .getTitle());
      // The photo URL comes from the tag stored under R.string.key_url on the clicked cell's image
      // view.
      intent.putExtra("selectedPhotoUrl",
          v.findViewById(R.id.photoImageView).getTag(
              R.string.key_url).toString());
      intent.putExtra("position", position);
      intent.putExtra("visibility", visibility);
      // The result of this request comes back in onActivityResult, where a returned "photoId"
      // marks a photo to drop.
      startActivityForResult(intent, 0);
    }
  };

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an OK result with a "photoId" extra removes a photo, and only the first photo whose id
    // matches. Returning right after remove stops the for-each loop from continuing over a list it
    // has just changed.
    if (resultCode == Activity.RESULT_OK && data != null) {
      String photoId = data.getStringExtra("photoId");
      if (photoId != null) {
        for (Photo photo : photos) {
          if (photo.getId().contentEquals(photoId)) {
            photos.remove(photo);
            if (photos.size() == 0)
              noPhotosMessage.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            return;
          }
        }
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu ids 16, 17 and 18 must match the cases in onOptionsItemSelected. Users viewing
    // someone else's album only get the base menu.
    if (Utilities.isSelf(userId)) {
      menu.add(0, 18, 0, R.string.edit_album).setIcon(
          android.R.drawable.ic_menu_edit);
      menu.add(0, 16, 0, R.string.take_photo).setIcon(
          android.R.drawable.ic_menu_camera);
      menu.add(0, 17, 0, R.string.pick_photo).setIcon(
          android.R.drawable.ic_menu_gallery);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      // Take photo
      case 16:
        Intent camIntent = new Intent(this, CameraActivity.class);
        camIntent.putExtra("albumId", albumId);
        camIntent.putExtra("visibility", visibility);
        startActivity(camIntent);
        break;

      // Pick photo
      case 17:
        Intent picIntent = new Intent(this, PickPhotoActivity.class);
        picIntent.putExtra("albumId", albumId);
        picIntent
            .putExtra("visibility", visibility);
        startActivity(picIntent);
        break;

      // Edit album
      case 18:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View addAlbumView = inflater.inflate(R.layout.add_album_dialog,
            (ViewGroup) findViewById(R.layout.profile_host_activity));

        final EditText title = (EditText) addAlbumView
            .findViewById(R.id.albumTitleEditText);
        title.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        title.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // An empty or missing title shows the hint instead of prefilling the field; the
        // description below follows the same rule.
        if (editAlbum.getTitle() == null
            || (editAlbum.getTitle()).contentEquals("")) {
          title.setHint(R.string.title);
        } else {
          title.setText(editAlbum.getTitle());
        }
        final EditText description = (EditText) addAlbumView
            .findViewById(R.id.albumDescriptionEditText);
        description.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        description.setImeOptions(EditorInfo.IME_ACTION_GO);
        description.setLines(4);
        description.setGravity(Gravity.TOP | Gravity.LEFT);

        if (editAlbum.getDescription() == null
            || (editAlbum.getDescription()).contentEquals("")) {
          description.setHint(R.string.description);
        } else {
          description.setText(editAlbum.getDescription());
        }
        builder.setView(addAlbumView);
        builder
            .setMessage(R.string.edit_album)
            .setCancelable(true)
            .setPositiveButton(getText(R.string.ok),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    String newTitle = title.getText().toString();
                    String newDescription = description.getText().toString();
                    if (editAlbum != null) {
                      // The user's album list is evicted before the update is sent, so the next
                      // album listing is fetched again. The title and description are set on the
                      // shared album object before the server call is made.
                      OrkutdroidCacheManager.getAlbumsCache().evict(userId);
                      editAlbum.setTitle(newTitle);
                      editAlbum.setDescription(newDescription);
                      try {
                        BatchTransaction btx = OrkutAdapterFactory
                            .getOrkutAdapter().newBatch();
                        AlbumsTxFactory albumsTF = OrkutAdapterFactory
                            .getOrkutAdapter().getAlbumsTF();
                        btx.add(albumsTF.updateAlbum(editAlbum));
                        // The task reports back to onOrkroidTaskFinished, which takes no action.
                        OrkroidTask.execute(
                            OrkutApplicationConstants.OrkutTaskType.TASK_EDIT_ALBUM.thisValue, btx,
                            AlbumViewActivity.this);
                      } catch (OrkutAdapterException e) {
                        Utilities.showError();
                      }
                    }
                  }
                });
        builder.setNegativeButton(getText(R.string.cancel),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                editAlbumDialog.cancel();
              }
            });
        editAlbumDialog = builder.create();
        editAlbumDialog.getWindow().setLayout(-20, -160);
        editAlbumDialog.show();
        break;
      default:
        result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected void refresh() {
    // Evicts both the album list and this album's photos, then clears the adapter so getPhotos
    // builds a new one.
    OrkutdroidCacheManager.getAlbumsCache().evict(userId);
    OrkutdroidCacheManager.getPhotosCache().evict(userId + " " + albumId);
    mAdapter = null;
    getPhotos();

  }

  /**
   * Registered in onResume and unregistered in onPause, so the two calls stay paired and a
   * "refresh" broadcast only reloads while the screen is in front.
   */
  private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      refresh();
    }
  };

  @Override
  protected void onPause() {
    unregisterReceiver(mIntentReceiver);
    super.onPause();
  }

  @Override
  protected void onResume() {
    registerReceiver(mIntentReceiver, mIntentFilter);
    super.onResume();
  }

  @Override
  public void onOrkroidTaskFinished(String taskId, BatchTransaction btx,
      Exception e) {

  }

}
