/*
 * Opens the system image picker when the activity is first created. When an image is chosen, it
 * starts UploadImageActivity with the image URI, the albumId and visibility it was given, and
 * cameraCaller set to false. It finishes once the picker returns, whether or not a photo was
 * chosen.
 */
package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class PickPhotoActivity extends OrkutBaseActivity {

  /**
   * Request code that matches the picker result back to this activity in onActivityResult.
   */
  private final int SELECT_IMAGE = 2;
  private String albumId;
  /**
   * Defaults to 1, the same default used when the intent has no visibility extra.
   */
  private int visibility = 1;
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case SELECT_IMAGE:
      if (resultCode == RESULT_OK) {
        Uri selectedImage = data.getData();
        Intent uploadIntent = new Intent(this, UploadImageActivity.class);
        uploadIntent.putExtra("imageUri", selectedImage.toString());
        uploadIntent.putExtra("albumId", albumId);
        uploadIntent.putExtra("cameraCaller", false);
        uploadIntent.putExtra("visibility", visibility);
        startActivity(uploadIntent);
      }
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    albumId = getIntent().getStringExtra("albumId");
    visibility = getIntent().getIntExtra("visibility", 1);
    // Recreated (e.g. rotated) while the picker is open: its result comes to this instance.
    if (savedInstanceState != null) {
      return;
    }

    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    startActivityForResult(photoPickerIntent, SELECT_IMAGE);

  }

}
