/*
 * Lets the user preview one image, give it an optional caption and hand it off for upload into an
 * album. onEntrance reads the intent extras, decodes the image at quarter size from a shared
 * stream or from a file path, turns it upright by its EXIF orientation and JPEG-encodes it into
 * body. It then loads the user's albums from the cache and enables the upload button only once
 * they arrive. On upload with no preset albumId, the albums are searched for the mobile-photos
 * title; if none matches, an album of that name is created asynchronously, and
 * onOrkroidTaskFinished sets albumId from the result. uploadImage passes albumId, imagePath,
 * caption and body to UploadImageService and closes the screen.
 */
package com.prilero.android.orkutdroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.Album;
import com.google.orkut.client.api.AlbumsTxFactory;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.CreateAlbumTx;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.transport.UploadImageService;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.TouchImageView;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
* Activity for uploading images.
*
*/
public class UploadImageActivity extends EntranceActivity implements OrkroidTask.Listener {
	/**
	 * JPEG bytes of the decoded and possibly rotated bitmap, written once in onEntrance and sent
	 * to the upload service.
	 */
	private byte[] body;
	private TouchImageView image;
	private ProgressBarMonitor progressSpinner;
	
	private TextView photoCaptionTextView;
	private Button captionButton;
	
	private Dialog editCaptionDialog = null;
	
	/**
	 * Stays null when the image arrives through EXTRA_STREAM, so the service then receives a null
	 * path alongside body.
	 */
	private String imagePath;
	private String imageUri;
	/**
	 * May be preset by the intent; otherwise it is filled by a title match in uploadClick or by
	 * album creation.
	 */
	private String albumId = null;
	/**
	 * When true, the imageUri path is used directly as the file path instead of being looked up in
	 * the media store.
	 */
	private boolean cameraCaller = false;
	private ImageView privacyIcon;
	private TextView privacyText;
	View uploadButton;
	/**
	 * Set by the albums cache callback; the upload button stays disabled until then, so
	 * uploadClick can iterate it.
	 */
	List<Album> albums;
	private Bitmap bitmap;
	
	private final View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public final void onClick(View v) {
			UploadImageActivity.this.finish();
		}
	};

	private final View.OnClickListener uploadClick = new View.OnClickListener() {
			
		@Override		
		public final void onClick(View v) {
			// Hiding the button stops repeated taps while the album lookup or creation runs;
			// onOrkroidTaskFinished shows it again after a create attempt.
			uploadButton.setVisibility(View.GONE);
            if(albumId == null){
				// The first album whose title equals the localized mobile-photos string wins, so
				// with duplicate titles the earlier one in the list is used.
				for(Album album : albums) {
					if(album.getTitle().contentEquals(getResources().getString(R.string.mobile_photos))) {
						albumId = album.getId();
						uploadImage();
						break;
					}
				}
				// Reached only when no title matched; the upload then waits for the create-album
				// task to finish.
				if(albumId==null)
					createAlbum(getResources().getString(R.string.mobile_photos));
				// Returning here keeps the matched case from calling uploadImage a second time.
				return;
            }
			uploadImage();
		}
	};
	
	private final View.OnClickListener captionClick = new View.OnClickListener() {
			
		@Override
		public final void onClick(View v) {
			editPhotoCaption();
		}
	};

	private void editPhotoCaption() {
		// Show edit caption dialog
		editCaptionDialog = new Dialog(this);
		editCaptionDialog.setOwnerActivity(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.edit_caption);
		
		final EditText captionText = new EditText(this);
		
		captionText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		captionText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		captionText.setText(photoCaptionTextView.getText());
		// Places the cursor after the existing caption text.
		captionText.setSelection(photoCaptionTextView.length());
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public final void onClick(DialogInterface dialog, int which) {
				photoCaptionTextView.setText(captionText.getText());
				// Clearing the text gives length 0, so the caption view is hidden rather than
				// shown empty.
				if(photoCaptionTextView.length()>0)
					photoCaptionTextView.setVisibility(View.VISIBLE);
				else
					photoCaptionTextView.setVisibility(View.GONE);
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                editCaptionDialog.cancel();
                // Cancel keeps the caption as it was and only reapplies the visibility rule.
                if(photoCaptionTextView.length()>0)
                    photoCaptionTextView.setVisibility(View.VISIBLE);
                else
                    photoCaptionTextView.setVisibility(View.GONE);
            }
        });
		
		builder.setView(captionText);	
		editCaptionDialog = builder.create();
		editCaptionDialog.show();
	}
	
	/**
	 * Id that onOptionsItemSelected matches to open the caption dialog.
	 */
	private static final int EDIT_CAPTION_MENU_ITEM = Menu.FIRST + 1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, EDIT_CAPTION_MENU_ITEM, Menu.NONE, R.string.edit_caption).setIcon(android.R.drawable.ic_menu_edit);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case EDIT_CAPTION_MENU_ITEM:
			editPhotoCaption();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates a new album with the given title; the image is uploaded once it exists.
	**/
	public final void createAlbum(String albumTitle) { 
			// Creation runs asynchronously through OrkroidTask; its result comes back to
			// onOrkroidTaskFinished under the TASK_CREATE_ALBUM id.
			try {
			progressSpinner.setVisibility(View.VISIBLE);
			BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newBatch();
			OrkutAdapterFactory.getOrkutAdapter().getAlbumsTF();
			CreateAlbumTx createAlbumTx = AlbumsTxFactory.createAlbum(albumTitle, "");
			btx.add(createAlbumTx); OrkroidTask.execute(
			OrkutApplicationConstants.OrkutTaskType.TASK_CREATE_ALBUM.thisValue, btx, this); 
		} catch (OrkutAdapterException e) {
			// A failure while building the batch goes to the same handler with a null batch, so
			// the spinner and the upload button are reset in one place.
			onOrkroidTaskFinished(OrkutApplicationConstants.OrkutTaskType.TASK_CREATE_ALBUM.thisValue, null, e); 
		} 
	}

	@Override
	public final void onEntrance() {
		setContentView(R.layout.uploadimage_activity);

		// Being offline only raises a toast; setup still continues.
		if (!Utilities.isOnline(this)) {
			Toast
					.makeText(
							this,
							R.string.network_not_available_please_check_your_settings_,
							Toast.LENGTH_LONG).show();
		}
		
		imageUri = getIntent().getStringExtra("imageUri");	
		albumId = getIntent().getStringExtra("albumId");
		cameraCaller = getIntent().getBooleanExtra("cameraCaller", false);
		// Defaults to 1 (friends); 0 shows selected friends, and any other value, for example 2,
		// shows public.
		int visibility = getIntent().getIntExtra("visibility", 1);
		privacyIcon = (ImageView) findViewById(R.id.visibility_icon);
		privacyText = (TextView) findViewById(R.id.visibility_text);
		if(visibility==0){
		    privacyIcon.setImageResource(R.drawable.icon_private);
		    privacyText.setText(R.string.selected_friends);
		}
		else if(visibility == 1){
		    privacyIcon.setImageResource(R.drawable.icon_friendssmall);
		    privacyText.setText(R.string.friends_privacy);
		}
		else{
		    privacyIcon.setImageResource(R.drawable.icon_public);
		    privacyText.setText(R.string.public_privacy);
		}
		
		photoCaptionTextView = (TextView) findViewById(R.id.photoCaptionTextView);
		photoCaptionTextView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		photoCaptionTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		captionButton = (Button) findViewById(R.id.captionButton);
		captionButton.setOnClickListener(captionClick);
				
		findViewById(R.id.cancelButtonHolder).setOnClickListener(cancelClick);

		uploadButton = findViewById(
						R.id.postButtonHolder);
		uploadButton.setOnClickListener(uploadClick);
		uploadButton.setEnabled(false);
		image = (TouchImageView) findViewById(R.id.uploadImageView);
		progressSpinner = new ProgressBarMonitor(
				(ProgressBar) findViewById(R.id.progressSpinner),
				(ImageView) findViewById(R.id.refreshImg));
		
		// With no imageUri, the image comes from a share intent's stream and is decoded straight
		// from it, with no file path known.
		if(imageUri == null) {
			Uri u = (Uri)getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
			if(u!=null) {
				final ContentResolver cr = getContentResolver();
				try {
					final InputStream is = cr.openInputStream(u);
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes at a quarter of each side, so a 3264x2448 photo becomes 816x612, one
					// sixteenth of the pixels; that smaller image is what gets uploaded.
					options.inSampleSize = 4;
					bitmap = BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else {
			Uri uri = Uri.parse(imageUri);
			// A camera capture passes a file URI whose path is the file itself; other URIs are
			// resolved through the media store's DATA column.
			if(cameraCaller) {
				imagePath = uri.getPath();
			} else {
				String[] projection = { Media.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);

				int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
				cursor.moveToFirst();
				imagePath = cursor.getString(column_index);
			}	
			
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			
			// Only the 90, 180 and 270 tags rotate; normal, missing (-1) and mirrored values leave
			// rotation at 0.
			int rotation = 0;
			try {
				ExifInterface reader = new ExifInterface(imagePath);
				int orientation = reader.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
				switch(orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				}
				
				if(rotation!=0) {
					Matrix mtx = new Matrix();
					mtx.postRotate(rotation);
					// Returns a new rotated bitmap; for 90 or 270 the sides swap, so 816x612
					// becomes 612x816.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		// An image that could not be read (a stream that would not open, a missing file) leaves
		// nothing to upload.
		if (bitmap == null) {
			Utilities.showError();
			finish();
			return;
		}
		// Encodes the sampled and rotated bitmap at quality 100, not the original file bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		body = baos.toByteArray();
		image.setImageBitmap(bitmap);		
		progressSpinner.setVisibility(View.VISIBLE);
		// The upload button is enabled only on success, because uploadClick iterates the album
		// list this delivers.
		OrkutdroidCacheManager.getAlbumsCache().get("@me",
				new OrkutdroidCallback(this, progressSpinner) {

					@Override
					public void onSuccess(Object result, boolean fromCache) {
						List<Album> albums = (List<Album>)result;
						uploadButton.setEnabled(true);
						UploadImageActivity.this.albums = albums;
						super.onSuccess(albums, fromCache);
					}
				});
	}

	@Override
	public final void onOrkroidTaskFinished(String taskId, BatchTransaction btx,
			Exception e) {
		// Only the create-album task id is handled; any other id is ignored.
		if(taskId.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_CREATE_ALBUM.thisValue)) {
		progressSpinner.setVisibility(View.GONE);
		// Shown again for a retry; a success finishes the screen.
		uploadButton.setVisibility(View.VISIBLE);

		// Shows the error message on failure and otherwise lets the new album be read from the
		// batch.
		if (Utilities.didOrkroidTaskSucceed(this, btx,
				getString(R.string.error_creating_album_), e,
				getString(R.string.error_creating_album_))) {	
			// The batch holds the single transaction added in createAlbum, so it is at index 0.
			CreateAlbumTx transaction = (CreateAlbumTx) btx.getTransaction(0);
			if (transaction.hasError()) {
				Utilities.showError(transaction.getError().toString());
			} else {
				// Evicting the cached list makes the next albums load fetch fresh data that
				// includes the new album.
				OrkutdroidCacheManager.getAlbumsCache().evict("@me");					
				albumId = transaction.getAlbum().getId();
				this.uploadImage();	
			}
		}
	}
	}
	
	private void uploadImage() {
		// The caption becomes the image title sent to the service.
		String imageTitle = photoCaptionTextView.getText().toString();

		Intent uploadService = new Intent(this, UploadImageService.class);
		uploadService.putExtra("albumId", albumId);
		uploadService.putExtra("imagePath", imagePath);
		uploadService.putExtra("imageTitle", imageTitle == null ? "" : imageTitle);
		uploadService.putExtra("body", body);

		Toast.makeText(this, R.string.uploading, Toast.LENGTH_SHORT).show();
		
		startService(uploadService);
		// RESULT_OK only means the upload was handed to the service, which keeps running after
		// this activity finishes.
		this.setResult(RESULT_OK);
		finish();
	}
}
