package com.prilero.android.orkutdroid.transport;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.OrkutAdapter;
import com.google.orkut.client.api.PhotosTxFactory;
import com.google.orkut.client.api.UploadPhotoTx;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.PhotosActivity;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.utility.Utilities;

/**
 * <code>{@link UploadImageService}</code> class provides a {@link IntentService}
 * for uploading photos to orkut. Based on the parameters passed it encapsulates
 * the image to a <i>orkut readable format</i> and transmits it to the Orkut servers.
 *
 * @see IntentService
 */
public class UploadImageService extends IntentService {

    public UploadImageService() {
        super("UploadImageService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopSelf();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Context c = getBaseContext();
        Utilities.setAppContext(c);
        String imageTitle = workIntent.getStringExtra("imageTitle");
        String albumID = workIntent.getStringExtra("albumId");
        byte[] body = workIntent.getByteArrayExtra("body");

        // This default is what gets broadcast if the upload fails before the message is replaced.
        String message = c.getString(R.string.unknown_error);
        OrkutAdapter oa = OrkutAdapterFactory.getOrkutAdapter();
        // The caches are evicted before the upload, so later reads refetch even when the upload
        // fails.
        OrkutdroidCacheManager.getPhotosCache().evict("@me " + albumID);
        OrkutdroidCacheManager.getAlbumsCache().evict("@me");
        OrkutdroidCacheManager.getCountersCache().evict("me");
        try {
            PhotosTxFactory f = OrkutAdapterFactory
                    .getOrkutAdapter().getPhotosTF();
            // The body is always sent as "jpg". The album, title and bytes come straight from the
            // intent extras.
            UploadPhotoTx tx = f.uploadPhoto(albumID, body, "jpg", imageTitle);
            BatchTransaction btx = oa.newBatch();
            btx.add(tx);
            oa.submitBatch(btx);
            // A network or HTTP failure is recorded in the batch, not thrown.
            if (btx.httpResult.e != null) {
                throw btx.httpResult.e;
            }
            // The batch holds only tx, so index 0 is that transaction.
            if (((UploadPhotoTx) btx.getTransaction(0)).hasError()) {
                message = tx.getError().toString();
            } else {
                message = c.getString(R.string.image_uploaded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on success and on failure. It broadcasts MESSAGE_PROCESSED, forces
            // PhotosActivity to refresh and stops the service.
            Intent messageIntent = new Intent();
            messageIntent
                    .setAction("com.prilero.android.intent.action.MESSAGE_PROCESSED");
            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
            messageIntent.putExtra("message", message);
            sendBroadcast(messageIntent);
            Utilities.forceRefresh(this, PhotosActivity.class);
            stopSelf();
        }
    }
}
