package com.prilero.android.orkutdroid.transport;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * <code>{@link BitmapManagerService}</code> provides a service
 * to prune photos inside the {@link BitmapManager}. Every time called it will
 * delete all those images out of <code>{@link BitmapManager}</code> cache
 * which were last modified five or more minutes ago.
 *
 * @see BitmapManager
 */
public class BitmapManagerService extends IntentService {

    public BitmapManagerService() {
        super(BitmapManagerService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Context ctx = this.getApplicationContext();
        // A new manager applies the same folder rule, so it prunes the app's cache as long as the
        // storage state is unchanged.
        BitmapManager manager = new BitmapManager(ctx);
        manager.prune();
    }
}
