package com.prilero.android.orkutdroid.transport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
 * <code>{@link BitmapManager}</code> class provides methods to store
 * and cache bitmaps on to the internal/external storage
 * based on the availability on the device.
 * In case external storage is available the images are stored at
 * [external_storage]/ORKUT folder. In case no external storage is available
 * the images are cached in the application's cache directory.
 *
 * @see Bitmap
 * @see Context
 */
public final class BitmapManager {
    private File cacheDir;

    /**
     * The cache folder is fixed once per instance. It is the external "ORKUT" folder when media is
     * mounted, and the app cache dir otherwise. The folder is created if it is missing.
     */
    public BitmapManager(Context context) {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(
                    android.os.Environment.getExternalStorageDirectory(),
                    "ORKUT");
        else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public final void clearCache() {
        // Deletion runs on a new thread, so this method returns before the files are gone.
        new Thread() {
            @Override
            public final void run() {
                for (File f : cacheDir.listFiles()) {
                    f.delete();
                }
            }
        }.start();
    }

    public final Bitmap getBitmap(String url) {
        Bitmap bmap = null;
        if (url != null) {
            // The file name is the decimal hashCode of the URL, so it may be negative, and two
            // URLs with equal hashes share one file.
            String filename = String.valueOf(url.hashCode());
            File f = new File(cacheDir, filename);
            if (f.exists()) {
                try {
                    // A file that decodes to null (e.g. a download cut off midway) or throws falls
                    // through to the download.
                    bmap = BitmapFactory.decodeFile(f.getPath());
                    if (bmap != null)
                        return bmap;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // Not cached (or the cached copy could not be decoded): download it
            InputStream is = null;
            FileOutputStream os = null;
            try {
                URL connectURL = new URL(url);
                URLConnection urlConn = connectURL.openConnection();
                // Timeouts are in milliseconds: 20 s to read and 2 s to connect.
                urlConn.setReadTimeout(20000);
                urlConn.setConnectTimeout(2000);
                is = urlConn.getInputStream();
                os = new FileOutputStream(f);
                byte[] buffer = new byte[4096];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                // Both streams are closed before decoding so the file is complete on disk. The
                // finally block closes them again.
                os.close();
                is.close();
                bmap = BitmapFactory.decodeFile(f.getPath());
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                try {
                    if (os != null)
                        os.close();
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bmap;
    }

    /**
     * This only checks that the file is present. A null URL throws here, whereas getBitmap returns
     * null for it.
     */
    public final boolean fileExists(String imgUrl) {
        String filename = String.valueOf(imgUrl.hashCode());
        File f = new File(cacheDir, filename);
        return f.exists();
    }

    public final void prune() {
        try {
            for (File f : cacheDir.listFiles()) {
                // Integer minutes are used. For example, 299999 ms gives 4 and the file is kept,
                // while 300000 ms gives 5 and it is deleted. Errors, including a null listing, are
                // ignored.
                if (((new Date().getTime()) - f.lastModified()) / 60000 >= 5) {
                    f.delete();
                }
            }
        } catch (Exception e) {
        }
    }
}
