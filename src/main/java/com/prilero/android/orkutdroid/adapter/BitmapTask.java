/*
 * Loads a bitmap from a URL into an ImageView through BitmapManager, using the OrkutAsyncTask
 * hooks. onPreExecute serves a file already on disk at once and flags it, so doInBackground skips
 * the fetch. Otherwise doInBackground fetches the bitmap and onPostExecute sets it. An optional
 * viewLock ties the load to a list position, so a recycled view is not overwritten by an older
 * load.
 */
package com.prilero.android.orkutdroid.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.transport.BitmapManager;

public final class BitmapTask extends OrkutAsyncTask {
	
	private Context context;
	private final String url;
	private ImageView imageView;
	private boolean isOnCache = false;
	/**
	 * -1 means no lock. Otherwise the value must equal the Integer stored under key_image_lock on
	 * the view, and that tag must be present. For example, lock 5 against a view retagged 12 by a
	 * recycled row is dropped.
	 */
	private int viewLock = -1;
	
	public BitmapTask(Context mContext, String imgURL, ImageView imgView) {
		this.context = mContext;
		this.url = imgURL;
		this.imageView = imgView;
	}
	
	public BitmapTask(Context mContext, String imgURL, ImageView imgView, int viewLock) {
		this.context = mContext;
		this.url = imgURL;
		this.imageView = imgView;
		this.viewLock = viewLock;
	}
	
	@Override
  protected void onPreExecute() {
	  // A null URL cancels the task and sets isOnCache, so doInBackground returns null without
	  // touching BitmapManager.
	  if (url == null) {
  		this.cancel();
  		isOnCache = true;	
  	} else {
  		BitmapManager bmpMgr = new BitmapManager(context);
  		if (bmpMgr.fileExists(url)) {
  			Bitmap img = bmpMgr.getBitmap(url);
  			onPostExecute(img);  		
  			isOnCache = true;
  		}
  		// the view has been recycled for another position
  		if (viewLock >= 0
  		    && viewLock != ((Integer) imageView.getTag(R.string.key_image_lock)).intValue()) {
  		  this.cancel();
  		}
    }
	}

	@Override
	  protected Object doInBackground() {
    if (isOnCache) {
      return null;
    } else {
		  return new BitmapManager(context).getBitmap(this.url);
    }
	}

	@Override
  protected void onPostExecute(Object result) {
    onPostExecute((Bitmap) result);
  }

  

  /**
   * Only a non-null bitmap is applied. The lock is checked again here because the view may have
   * been bound to another position while loading.
   */
  private void onPostExecute(Bitmap result) {
    if (result != null 
        && (viewLock == -1
        		|| viewLock == ((Integer) this.imageView.getTag(R.string.key_image_lock)).intValue())) {
      imageView.setImageBitmap(result);
    }
  }
	
}
