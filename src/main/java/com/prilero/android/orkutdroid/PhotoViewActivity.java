/*
 * Shows one photo from a user's album full screen and lets the user swipe through the album,
 * toggle the overlay bars, read or post comments, and edit the caption or delete the photo in
 * their own albums. onCreate reads the starting selection from the launching intent and ends by
 * calling getPhotos. getPhotos fetches the album's photo list from the photos cache under the key
 * "userId albumId", finds the selected photo by id, loads its bitmap and fills the count, caption
 * and comment bars. Swipes go through PhotoSlideGestureListenerImpl, which moves photoOffset with
 * wraparound and swaps a freshly built image view into the ViewSwitcher. Posting a comment,
 * editing a caption and deleting a photo each evict the cached list and run an OrkroidTask batch
 * whose tag is routed back through onOrkroidTaskFinished, and all of them act on the photo at
 * photoOffset.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.CommentsTxFactory;
import com.google.orkut.client.api.DeletePhotoTx;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.client.api.Photo;
import com.google.orkut.client.api.PhotosTxFactory;
import com.google.orkut.client.api.UpdatePhotoTx;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.BitmapTask;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.transport.BitmapManager;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.TouchImageView;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.LinkedList;
import java.util.List;

public class PhotoViewActivity extends OrkutBaseActivity implements
        View.OnClickListener, ViewSwitcher.ViewFactory, OrkroidTask.Listener {
    private BitmapManager bitmapManager;
    /**
     * The album's photos in server order, refilled on every getPhotos callback and empty until the
     * first result arrives; photoOffset indexes into it.
     */
    LinkedList<Photo> photos;
    private GestureDetector gestureDetector;
    private TouchImageView photoView;

    private LinearLayout photoCountBar;
    private RelativeLayout photoCommentsBar;

    String userId;
    String albumId;
    /**
     * URL of the photo on screen. When the intent leaves it null, getPhotos takes it from the list
     * item whose id equals photoId; each slide updates it, and delete finds the photo to remove by
     * this URL.
     */
    String selectedPhotoUrl;
    String photoCaption;
    private String photoId;
    private String activityId;
    /**
     * Starts as the intent's "imageCount" and is replaced by the list size once photos load; a
     * value of 1 turns swiping into a no-op.
     */
    private int imageCount;
    /**
     * Zero-based index of the current photo, shown plus one in the count bar, so offset 2 of 10
     * photos reads as photo 3 of 10.
     */
    int photoOffset = 0;
    Dialog editCaptionDialog = null;
    private ViewSwitcher viewSwitcher;
    private TextView photoCommentsTextView;
    private TextView photoCountTextView;
    private TextView photoCaptionTextView;

    private LinearLayout photoComments;

    /**
     * Flipped by onClick on the photo; while true the count bar, caption and comments bar stay
     * hidden, including after slides.
     */
    private boolean barsHidden;

    public PhotoViewActivity() {
        imageCount = 0;
        barsHidden = false;
    }

    /**
     * Opens the comment list for the current photo. It uses the loaded list entry at photoOffset
     * when photos is non-empty and falls back to the ids, URL and caption from the launching
     * intent while the list is still loading.
     */
    View.OnClickListener commentsClick = new View.OnClickListener() {
        public final void onClick(View v) {
            Intent showCommentsIntent = new Intent(PhotoViewActivity.this,
                    PhotoCommentsActivity.class);
            if (photos != null && photos.size() > 0) {
                showCommentsIntent.putExtra("photoId",
                        photos.get(photoOffset).getId());
                showCommentsIntent
                        .putExtra("photoUrl", photos.get(photoOffset).getUrl());
                showCommentsIntent.putExtra("photoSubtitle", photos
                        .get(photoOffset).getTitle());

                showCommentsIntent.putExtra("activityId", photos
                        .get(photoOffset).getActivityId());
            } else {
                showCommentsIntent.putExtra("photoId", photoId);
                showCommentsIntent.putExtra("activityId", activityId);
                showCommentsIntent.putExtra("photoUrl", selectedPhotoUrl);
                showCommentsIntent.putExtra("photoSubtitle", photoCaption);
            }
            showCommentsIntent.putExtra("albumId", albumId);
            showCommentsIntent.putExtra("userId", userId);
            startActivity(showCommentsIntent);
        }
    };

    /**
     * Loads asynchronously; the callback below updates the views, so it must run only after
     * onCreate has looked them all up. The "userId albumId" key has to match the evict calls
     * elsewhere in this class exactly, or edits and deletes would leave a stale list cached.
     */
    private void getPhotos() {

        OrkutdroidCacheManager.getPhotosCache().get(userId + " " + albumId,
                new OrkutdroidCallback(this, null) {// callback to be called when
                    // cache succeeds

                    public void onSuccess(Object objPhotos, boolean isCacheHit) {
                        List<Photo> photos = (List<Photo>) objPhotos;

                        // The shared list is cleared before copying so a second callback, for
                        // example after refresh, does not append duplicates.
                        PhotoViewActivity.this.photos.clear();
                        for (int i = 0; i < photos.size(); i++) {
                            Photo item = photos.get(i);

                            PhotoViewActivity.this.photos.add(item);
                            // The offset is searched for only when no URL came with the intent; if
                            // a URL was supplied, the intent's "position" is kept as the offset.
                            // If no id matches, selectedPhotoUrl stays null and the whole display
                            // block below is skipped.
                            if (selectedPhotoUrl == null
                                    && item.getId().contentEquals(photoId)) {

                                selectedPhotoUrl = item.getUrl();
                                photoOffset = i;
                                photoCaption = item.getTitle();
                                if (photoCaption == null
                                        || photoCaption.contentEquals("")) {
                                    photoCaptionTextView.setVisibility(View.GONE);
                                } else {
                                    photoCaptionTextView.setText(photoCaption);
                                }

                            }
                        }// for

                        if (selectedPhotoUrl != null) {
                            // Tags the view with its URL, as onPhotoSlide does for each new view,
                            // before BitmapTask fills it.
                            photoView.setTag(selectedPhotoUrl);
                            BitmapTask bt = new BitmapTask(
                                    PhotoViewActivity.this, selectedPhotoUrl,
                                    photoView);
                            bt.execute();
                            Photo selectedPhoto = PhotoViewActivity.this.photos
                                    .get(photoOffset);
                            int commentCount = selectedPhoto.getCommentCount();
                            // Made visible first so a container hidden for an earlier zero-count
                            // photo reappears when this one has comments.
                            photoComments.setVisibility(View.VISIBLE);
                            if (commentCount == 0) {
                                photoComments.setVisibility(View.GONE);
                            } else if (commentCount == 1) {
                                photoCommentsTextView
                                        .setText(R.string.one_comment);
                            } else {
                                String comments = getString(
                                        R.string.n_comments, commentCount);
                                photoCommentsTextView.setText(comments);
                            }
                            photoCaptionTextView
                                    .setText(selectedPhoto.getTitle());
                            if (photoCaptionTextView.length() > 0)
                                photoCaptionTextView.setVisibility(View.VISIBLE);
                        }// if
                        // The real list size replaces the count that came with the intent.
                        imageCount = photos.size();

                        photoCountTextView.setText(getString(
                                R.string.photo_n_of_nn, (photoOffset + 1),
                                imageCount));
                        super.onSuccess(photos, isCacheHit);
                    }// onSuccess
                });

    }

    /**
     * No views are produced here; slide views are built and added to the switcher directly in
     * onPhotoSlide.
     */
    public View makeView() {
        return null;
    }

    /**
     * Only RESULT_OK is handled, and its "text" extra is posted as a comment on the current photo.
     * The cached list is evicted first so the next load fetches the new comment count from the
     * server.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String message = data.getStringExtra("text");
            OrkutdroidCacheManager.getPhotosCache().evict(userId + " " + albumId);
            String selectedPhotoId;
            // Before the list has loaded, the photo id from the intent is used instead.
            if (photos != null && photos.size() > 0) {
                selectedPhotoId = photos.get(photoOffset).getId();
            } else {
                selectedPhotoId = photoId;
            }
            try {
                BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter()
                        .newBatch();
                OrkutAdapterFactory.getOrkutAdapter().getCommentsTF();
                btx.add(CommentsTxFactory.writePhotoComments(userId, albumId,
                        selectedPhotoId, message));
                // The "postComment" tag routes the result to the comment branch of
                // onOrkroidTaskFinished.
                OrkroidTask.execute("postComment", btx, this);

            } catch (OrkutAdapterException e) {
                // A failure to build the batch goes through the normal finish handler, which
                // shows the comment error.
                onOrkroidTaskFinished("postComment", null, e);
            }
        }

    }

    /**
     * Tapping the photo toggles all overlay bars. When showing them again, the caption returns
     * only if it is non-empty, so a blank caption row never appears.
     */
    public void onClick(View v) {
        if (barsHidden) {
            photoCountBar.setVisibility(View.VISIBLE);
            if (photoCaption != null && !photoCaption.contentEquals(""))
                photoCaptionTextView.setVisibility(View.VISIBLE);
            else
                photoCaptionTextView.setVisibility(View.GONE);
            photoCommentsBar.setVisibility(View.VISIBLE);
            barsHidden = false;
        } else {
            photoCountBar.setVisibility(View.GONE);
            photoCaptionTextView.setVisibility(View.GONE);
            photoCommentsBar.setVisibility(View.GONE);
            barsHidden = true;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_activity);
        // Being offline only shows a warning; setup and the cache request still go ahead.
        if(!Utilities.isOnline(this)){
            Toast.makeText(this, R.string.network_not_available_please_check_your_settings_, Toast.LENGTH_LONG).show();
        }
        bitmapManager = new BitmapManager(getApplicationContext());
        BitmapFactory.Options opts = new BitmapFactory.Options();

        photos = new LinkedList<Photo>();

        // get the intent
        userId = getIntent().getStringExtra("userId");
        albumId = getIntent().getStringExtra("albumId");
        // The offset and count from the intent let the count bar show a position before the photo
        // list has loaded.
        photoOffset = getIntent().getIntExtra("position", 0);
        imageCount = getIntent().getIntExtra("imageCount", 0);
        selectedPhotoUrl = getIntent().getStringExtra("selectedPhotoUrl");
        photoId = getIntent().getStringExtra("photoId");
        activityId = getIntent().getStringExtra("activityId");
        photoCaption = getIntent().getStringExtra("photoSubtitle");
        // A missing caption becomes "" so later contentEquals calls and the edit dialog's
        // photoCaption.length() have a string to work with.
        if (photoCaption == null) {
            photoCaption = "";
        }
        // The comment button asks MessageActivity for text with the COMMENT request code; the
        // typed text comes back through onActivityResult.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                Intent msg = new Intent(PhotoViewActivity.this,
                        MessageActivity.class);
                msg.putExtra("messageType", MessageActivity.MessageType.COMMENT);
                startActivityForResult(msg, MessageActivity.MessageType.COMMENT.code);
            }
        };
        findViewById(R.id.commentButtonContainer).setOnClickListener(listener);
        photoComments = (LinearLayout) findViewById(R.id.photoCommentsContainer);
        photoComments.setOnClickListener(commentsClick);

        photoView = (TouchImageView) findViewById(R.id.photoImageView);
        photoView.setOnClickListener(this);
        photoView
                .setPhotoSlideListener(new PhotoSlideGestureListenerImpl());
        // Swipes that reach the screen itself, not the photo view, slide the same way.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Only mostly-horizontal flings slide: a rightward fling (vx > 0) goes to the previous
            // photo (-1) and a leftward one to the next (+1). For example, vx = 800 and vy = 100
            // gives offset -1; vx = 100 and vy = 800 returns false.
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return Math.abs(vx) > Math.abs(vy)
                        && new PhotoSlideGestureListenerImpl().onPhotoSlide(vx > 0 ? -1 : 1);
            }
        });
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

        photoCountTextView = (TextView) findViewById(R.id.photoCountTextView);

        // The count is shown early only when the intent carried a URL; otherwise getPhotos fills
        // it once the list arrives.
        if (selectedPhotoUrl != null) {
            photoCountTextView.setText(getString(R.string.photo_n_of_nn,
                    (photoOffset + 1), imageCount));
        }

        photoCountBar = (LinearLayout) findViewById(R.id.photoCountBar);
        // Alpha 200 out of 255 leaves the bar partly see-through over the photo.
        photoCountBar.getBackground().setAlpha(200);

        photoCommentsBar = (RelativeLayout) findViewById(R.id.photoCommentsBar);
        photoCommentsBar.getBackground().setAlpha(200);

        photoCaptionTextView = (TextView) findViewById(R.id.photoCaptionTextView);

        if (photoCaption != null && !photoCaption.contentEquals(""))
            photoCaptionTextView.setVisibility(View.VISIBLE);
        else
            photoCaptionTextView.setVisibility(View.GONE);

        photoCommentsTextView = (TextView) findViewById(R.id.textView1);

        opts.outHeight = 0;
        opts.outWidth = 0;

        // Called last because its callback writes to the views looked up above.
        getPhotos();

    }

    @Override
    protected final void refresh() {
        // The cached list is dropped first so getPhotos requests it again rather than reusing the
        // cached result.
        OrkutdroidCacheManager.getPhotosCache().evict(userId + " " + albumId);
        getPhotos();
    }

    private class PhotoSlideGestureListenerImpl implements
            TouchImageView.PhotoSlideGestureListener {
        /**
         * Moves to the neighbouring photo by offset (-1 or +1) and rebuilds the on-screen state
         * for it. It always returns true, which also covers the no-op and failure cases.
         */
        public boolean onPhotoSlide(int offset) {
            // A single-photo album has nothing to slide to, nor has a photo list still loading.
            if (imageCount == 1 || photos.isEmpty()) {
                return true;
            }
            try {
                // The offset wraps around the list. With 5 photos, +1 from offset 4 gives 5, which
                // becomes 0, and -1 from 0 gives -1, which becomes 4.
                photoOffset += offset;
                if (photoOffset < 0) {
                    photoOffset = photos.size() - 1;
                } else if (photoOffset >= photos.size()) {
                    photoOffset = 0;
                }
                String url = photos.get(photoOffset).getUrl();
                selectedPhotoUrl = url;
                // A new view is built for each slide and gets the same click and slide listeners,
                // so tapping and swiping keep working on it.
                TouchImageView view = new TouchImageView(PhotoViewActivity.this);
                view.setOnClickListener(PhotoViewActivity.this);
                view.setTag(url);
                view.setPhotoSlideListener(new PhotoSlideGestureListenerImpl());
                // A bitmap already stored by BitmapManager is shown at once; otherwise a
                // placeholder is shown while BitmapTask loads the image into this view.
                if (bitmapManager.fileExists(url)) {
                    view.setImageBitmap(bitmapManager.getBitmap(url));
                } else {
                    view.setImageResource(R.drawable.nophoto_lg);
                    BitmapTask bt = new BitmapTask(PhotoViewActivity.this, url,
                            view);
                    bt.execute();
                }
                // Moving back slides the new photo in from the left; moving forward slides it in
                // from the right.
                if (offset == -1) {
                    viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                            PhotoViewActivity.this,
                            android.R.anim.slide_in_left));
                    viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                            PhotoViewActivity.this,
                            android.R.anim.slide_out_right));
                } else {
                    viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(
                            PhotoViewActivity.this, R.anim.slide_in_right));
                    viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
                            PhotoViewActivity.this, R.anim.slide_out_left));
                }
                // Children other than the one on screen are removed before the new view is added,
                // and showNext then switches to it.
                for (int i = 0; i < viewSwitcher.getChildCount(); i++) {
                    if (i != viewSwitcher.getDisplayedChild()) {
                        viewSwitcher.removeViewAt(i);
                    }
                }
                viewSwitcher.addView(view);
                viewSwitcher.showNext();
                photoCaptionTextView.setText("");
                photoCaption = photos.get(photoOffset).getTitle();
                // Titles may carry HTML markup and entities. They are reduced to plain text, so
                // "&amp;" becomes "&".
                photoCaption = Html.fromHtml(photoCaption).toString();
                // The id and activity id follow the slide so that comment posting, the comments
                // screen and the delete result all refer to the photo now shown.
                photoId = photos.get(photoOffset).getId();
                activityId = photos.get(photoOffset).getActivityId();
                // barsHidden is checked so that sliding never brings back a caption the user has
                // hidden.
                if (photoCaption.contentEquals("") || barsHidden) {
                    photoCaptionTextView.setVisibility(View.GONE);
                } else {
                    photoCaptionTextView.setVisibility(View.VISIBLE);
                    photoCaptionTextView.setText(photoCaption);
                }
                int commentCount = photos.get(photoOffset).getCommentCount();
                photoComments.setVisibility(View.VISIBLE);
                if (commentCount == 0) {
                    photoComments.setVisibility(View.GONE);
                } else if (commentCount == 1) {
                    photoCommentsTextView.setText(R.string.one_comment);
                } else {
                    String comments = getString(R.string.n_comments,
                            commentCount);
                    photoCommentsTextView.setText(comments);
                }
                // The count uses imageCount, which is the list size once photos have loaded.
                photoCountTextView.setText(getString(R.string.photo_n_of_nn,
                        (photoOffset + 1), imageCount));

            } catch (Exception e) {
                // Any failure is only printed, so a failed slide leaves the earlier state partly
                // updated but does not close the activity.
                e.printStackTrace();
            }
            return true;
        }
    }

    ;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit (id 2) and delete (id 3) are offered only when the album belongs to the signed-in
        // user; these ids are matched in onOptionsItemSelected.
        if (Utilities.isSelf(userId)) {
            menu.add(0, 2, 0, R.string.edit_caption).setIcon(
                    android.R.drawable.ic_menu_edit);
            menu.add(0, 3, 0, R.string.delete).setIcon(
                    android.R.drawable.ic_menu_delete);
        } else {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 2:
                // This plain Dialog is replaced by the builder's dialog further down; that dialog
                // is the one the cancel button closes.
                editCaptionDialog = new Dialog(this);
                editCaptionDialog.setOwnerActivity(this);
                AlertDialog.Builder editCaptionBuilder = new AlertDialog.Builder(
                        this);
                final EditText input = new EditText(this);
                editCaptionBuilder.setTitle(R.string.edit_caption);
                input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                // setImeOptions replaces the previous value, so IME_ACTION_DONE is the option that
                // applies.
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                input.setText(photoCaption);
                // Places the cursor after the existing caption.
                input.setSelection(photoCaption.length());
                editCaptionBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The cached list is evicted before the update so the next load
                                // reflects the new title.
                                OrkutdroidCacheManager.getPhotosCache().evict(userId + " " + albumId);
                                Photo selectedPhoto = photos.get(photoOffset);
                                String message = input.getText().toString();
                                // The title is set on the in-memory Photo first, because
                                // updatePhoto builds its request from that object and the list
                                // keeps the new caption for later slides.
                                selectedPhoto.setTitle(message);
                                photoCaption = message;
                                try {

                                    BatchTransaction btx = OrkutAdapterFactory
                                            .getOrkutAdapter().newBatch();
                                    OrkutAdapterFactory
                                            .getOrkutAdapter().getPhotosTF();

                                    UpdatePhotoTx updatePhotoTx = PhotosTxFactory
                                            .updatePhoto(selectedPhoto);
                                    btx.add(updatePhotoTx);
                                    OrkroidTask
                                            .execute(
                                                    OrkutApplicationConstants.OrkutTaskType.TASK_EDIT_PHOTO.thisValue,
                                                    btx,
                                                    PhotoViewActivity.this);

                                } catch (OrkutAdapterException e1) {
                                    // The empty tag matches no branch of onOrkroidTaskFinished, so
                                    // only its generic error check runs.
                                    onOrkroidTaskFinished("", null, e1);
                                    e1.printStackTrace();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                            }
                        });
                editCaptionBuilder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                editCaptionDialog.cancel();
                            }
                        });
                editCaptionBuilder.setView(input);
                editCaptionDialog = editCaptionBuilder.create();
                editCaptionDialog.show();


                break;
            case 3:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.confirm_photo_delete)
                        .setMessage(R.string.are_you_sure_you_want_to_permanantly_delete_this_photo_)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Clears the user's counters and albums caches and this
                                        // album's photo list so that screens shown later load
                                        // fresh data.
                                        OrkutdroidCacheManager.getCountersCache().evict(userId);
                                        OrkutdroidCacheManager.getAlbumsCache().evict(userId);
                                        OrkutdroidCacheManager.getPhotosCache().evict(userId + " " + albumId);
                                        Photo selectedPhoto = null;
                                        // The photo is matched by the displayed URL, and the last
                                        // match wins; if nothing matches, deletePhoto receives
                                        // null.
                                        for (int i = 0; i < photos.size(); i++) {
                                            if (photos.get(i).getUrl()
                                                    .contentEquals(selectedPhotoUrl)) {
                                                selectedPhoto = photos.get(i);
                                            }
                                        }
                                        try {

                                            BatchTransaction btx = OrkutAdapterFactory
                                                    .getOrkutAdapter()
                                                    .newBatch();
                                            OrkutAdapterFactory
                                                    .getOrkutAdapter()
                                                    .getPhotosTF();
                                            btx.add(PhotosTxFactory
                                                    .deletePhoto(selectedPhoto));
                                            OrkroidTask.execute(
                                                    OrkutApplicationConstants.OrkutTaskType.TASK_DELETE_PHOTO
                                                            .thisValue, btx,
                                                    PhotoViewActivity.this);

                                        } catch (OrkutAdapterException e) {
                                            // The empty tag leaves only the generic error check of
                                            // onOrkroidTaskFinished to report the failure.
                                            onOrkroidTaskFinished("", null, e);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        dialog.cancel();
                                    }
                                }).create().show();

                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Handles every batch started here, dispatched by tag: delete closes the screen on success,
     * edit redraws the caption, and postComment bumps the displayed comment count.
     */
    public final void onOrkroidTaskFinished(String tag, BatchTransaction btx,
                                            Exception exception) {
        // This generic check returns early on failure; a comment has its own check below. If the
        // check itself throws, the exception is only printed and handling continues by tag.
        try {
            if (!tag.contentEquals("postComment") && !Utilities.didOrkroidTaskSucceed(this, btx,
                    getString(R.string.error_requesting_album_), exception,
                    getString(R.string.error_loading_album_))) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On a successful delete, the removed photo's id goes back to the caller as the result,
        // the photo grid is forced to refresh, and this screen closes.
        if (tag.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_DELETE_PHOTO.thisValue)) {
            DeletePhotoTx deletePhotoTx = (DeletePhotoTx) btx
                    .getTransaction(0);
            if (!deletePhotoTx.hasError()) {
                Toast.makeText(this, R.string.photo_deleted,
                        Toast.LENGTH_SHORT).show();
                Intent returnData = new Intent();
                returnData.putExtra("photoId", photoId);
                setResult(RESULT_OK, returnData);
                Utilities.forceRefresh(this, PhotosActivity.class);
                finish();
            }
        } else if (tag.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_EDIT_PHOTO.thisValue)) {
            // Shows the caption already stored locally in the dialog's OK handler; invalidate
            // requests a redraw.
            photoCaptionTextView.setText(photoCaption);
            photoCaptionTextView.invalidate();

        } else if (tag.contentEquals("postComment")) {
            // Comments get their own success check with comment-specific messages, because the
            // generic check above is skipped for this tag.
            try {
                if (!Utilities.didOrkroidTaskSucceed(this, btx,
                        getString(R.string.error_adding_comment),
                        exception, getString(R.string.error_adding_comment))) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the displayed count changes; it is the loaded count plus one, and the Photo in
            // the list keeps its old value. For example, 1 existing comment becomes 2 and shows
            // the n_comments text.
            int commentCount = photos.get(photoOffset).getCommentCount();
            commentCount++;
            photoComments.setVisibility(View.VISIBLE);
            if (commentCount == 0) {
                photoComments.setVisibility(View.GONE);
            } else if (commentCount == 1) {
                photoCommentsTextView.setText(R.string.one_comment);
            } else {
                String comments = getString(R.string.n_comments, commentCount);
                photoCommentsTextView.setText(comments);
            }
        }
    }

    /**
     * Touches that reach the activity rather than the photo view go to the fling detector set up
     * in onCreate.
     */
    public boolean onTouchEvent(MotionEvent me) {
        return gestureDetector.onTouchEvent(me);
    }
}
