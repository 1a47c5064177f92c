package com.prilero.android.orkutdroid.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.Utilities;

/**
 * <code>{@link ImageUploadReceiver}</code> class is a basic <i>Broadcast Receiver</i>
 * that is notified when a photo upload has been processed. It informs the user
 * and broadcasts a refresh request.
 *
 * @see BroadcastReceiver
 */
public class ImageUploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An upload that worked is told as such; otherwise the broadcast's message, the error
        // text, is shown.
        String message = intent.getStringExtra("message");
        if (context.getString(R.string.image_uploaded).equals(message)) {
            Toast.makeText(context, R.string.photo_uploaded, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Utilities.showError(message);
        }
        // A plain "refresh" broadcast is re-sent so screens listening for it reload.
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("refresh");
        context.sendBroadcast(refreshIntent);
    }

}
