/*
 * Posts text shared from another app to the signed-in user's activity stream. onEntrance opens the
 * composer in SHARE mode with the incoming text filled in. A confirmed result becomes a
 * one-transaction batch run by OrkroidTask, with this activity as listener. The finished callback
 * shows a success or error toast and closes the activity, and a batch that cannot be built goes
 * through that same callback.
 */
package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.ActivityTxFactory;
import com.google.orkut.client.api.BatchTransaction;
import com.google.orkut.client.api.OrkutAdapterException;
import com.google.orkut.client.api.PostActivityTx;
import com.google.orkut.orkroid.OrkroidTask;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;
import com.prilero.android.orkutdroid.utility.Utilities;

/**
 * This activity shares some text from other apps from the device to Orkut.
 */
public class ShareTextActivity extends EntranceActivity implements OrkroidTask.Listener {
    private String sharedText;

    @Override
    public final void onEntrance() {
        // Reads the shared text from the launching intent and passes it to the composer as-is,
        // even when the extra is absent.
        sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        Intent intent = new Intent(this, MessageActivity.class);
        intent.putExtra("messageType", MessageActivity.MessageType.SHARE);
        intent.putExtra("text", sharedText);
        startActivityForResult(intent, MessageActivity.MessageType.SHARE.code);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed SHARE result is posted; any other result goes to the superclass.
        if (resultCode == RESULT_OK && requestCode == MessageActivity.MessageType.SHARE.code) {
            String text = data.getStringExtra("text");
            try {
                BatchTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newBatch();
                OrkutAdapterFactory.getOrkutAdapter().getActivityTF();
                // The title is the signed-in user's given name, a space, then the localized shared
                // label. The body is the text as edited in the composer.
                btx.add(ActivityTxFactory.postActivity(Utilities.getSelfGivenName() + " "
                        + getString(R.string.shared), text));

                // The SHARE tag is how the listener callback recognizes this request.
                OrkroidTask.execute(OrkutApplicationConstants.OrkutTaskType.TASK_SHARE.thisValue,
                        btx, this);
            } catch (OrkutAdapterException e) {
                // A build failure reports through the same callback with no batch, so the error
                // toast shows and the activity finishes.
                onOrkroidTaskFinished(OrkutApplicationConstants.OrkutTaskType.TASK_SHARE.thisValue, null, e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onOrkroidTaskFinished(String requestTag, BatchTransaction txBatch,
            Exception ex) {
        if (requestTag.contentEquals(OrkutApplicationConstants.OrkutTaskType.TASK_SHARE.thisValue)) {
            // The batch holds exactly one transaction, so index 0 is the share post. A batch that
            // could not be built comes with its exception and no batch.
            PostActivityTx tx = (txBatch == null) ? null : (PostActivityTx)txBatch.getTransaction(0);
            // The exception is checked first, so tx, which is null when no batch exists, is read
            // only when no exception came back.
            if (ex == null && !tx.hasError())
                Toast.makeText(this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
            // Finishes after either toast, ending the share flow.
            finish();
        }
    }
}
