/*
 * Fetches a list of photos for a key made of two space-separated tokens, which are passed in order
 * to PhotosTxFactory.getPhotos. It runs a batch holding that one transaction through OrkroidTask.
 * When the task finishes, it reports either a failure or the collected photos to the callback,
 * always with fromCache false.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.GetPhotosTx;
import com.google.orkut.client.api.Photo;
import com.google.orkut.client.api.PhotosTxFactory;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;

import java.util.ArrayList;
import java.util.List;

public final class PhotosProviderFromKey implements ProviderFromKey<List<Photo>> {

  @Override
  public final void provide(String key, final Callback<List<Photo>> callback) {
    BatchTransaction batch = OrkutAdapterFactory.getOrkutAdapter().newBatch();
    // The key must contain at least two tokens separated by single spaces; for example "a b" gives
    // "a" and "b". A key with no space throws ArrayIndexOutOfBoundsException here, before any
    // request is made.
    String[] keyTokens = key.split(" ");
    OrkutAdapterFactory.getOrkutAdapter().getPhotosTF();
    final GetPhotosTx tx = PhotosTxFactory
        .getPhotos(keyTokens[0], keyTokens[1]);
    tx.setCount();
    batch.add(tx);
    OrkroidTask.execute(
        OrkutApplicationConstants.OrkutTaskType.TASK_GET_PHOTOS.thisValue, batch,
        new OrkroidTask.Listener() {
          public void onOrkroidTaskFinished(String taskName,
              BatchTransaction btx, Exception exception) {
            // There are three outcomes. A task exception is passed through as it is. Batch errors
            // become a RuntimeException carrying transaction 0's error text. Otherwise the call
            // succeeds. Only transaction 0 is examined because the batch holds just one.
            if (exception != null) {
              callback.onFailure(exception, false);
            } else {
              if (btx.hasErrors()) {
                callback.onFailure( 
                    new RuntimeException( btx.getTransaction(0).getError().toString()), false);
              } else {
                GetPhotosTx ptx = (GetPhotosTx) btx.getTransaction(0);
                // Photos are copied by index from 0 to getPhotoCount minus 1. A count of zero
                // yields an empty list, which is still reported as success.
                List<Photo> result = new ArrayList<Photo>();
                for (int i = 0; i < ptx.getPhotoCount(); i++) {
                  result.add(ptx.getPhoto(i));
                }
                callback.onSuccess(result, false);
              }
            }
          }
        });
  }
}
