package com.prilero.android.orkutdroid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class CameraActivity extends OrkutBaseActivity {

  // Photo file uri
  private Uri imageUri;
  private String albumId;
  // Visibility
  private int visibility;

  public CameraActivity() {
    this.visibility = 1;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 matches the camera launch in onCreate. finish() runs whether or not the
    // capture succeeded, so this activity lives for only one capture.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        Intent uploadIntent = new Intent(this,
            UploadImageActivity.class);
        // The camera writes to imageUri because of EXTRA_OUTPUT, so the returned data intent is
        // not read.
        uploadIntent.putExtra("imageUri", imageUri.toString());
        uploadIntent.putExtra("albumId", this.albumId);
        uploadIntent.putExtra("cameraCaller", true);
        uploadIntent.putExtra("visibility", this.visibility);
        startActivity(uploadIntent);
      }

      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    albumId = getIntent().getStringExtra("albumId");
    // Defaults to 1, the same value the constructor sets.
    this.visibility = getIntent().getIntExtra("visibility", 1);
    // Recreated while the camera runs: its result is for the file asked for before.
    if (savedInstanceState != null) {
      imageUri = savedInstanceState.getParcelable("imageUri");
      return;
    }

    // Photo file name
    String fileName = Long.toString(System.currentTimeMillis()) + ".jpg";

    // Content values with the file name
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.TITLE, fileName);

    // imageUri is kept in the activity for use in onActivityResult
    Intent takePictureIntent = new Intent(
        MediaStore.ACTION_IMAGE_CAPTURE);
    // Create the File where the photo should go
    File photoFile = new File(Environment.getExternalStorageDirectory(),
        fileName);
    // Kept in a field so onActivityResult can pass the same file on to the upload screen.
    imageUri = Uri.fromFile(photoFile);

    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

    // Start the camera
    startActivityForResult(takePictureIntent, 1);

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable("imageUri", imageUri);
  }
}
