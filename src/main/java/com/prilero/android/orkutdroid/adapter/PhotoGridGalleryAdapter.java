/*
 * Supplies grid cells for a list of Photo objects, each a freshly inflated photo_item whose
 * ImageView gets its thumbnail from a BitmapTask started in getView.
 */
package com.prilero.android.orkutdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.Photo;

import java.util.List;

public final class PhotoGridGalleryAdapter extends ArrayAdapter<Photo> {
	private final Context mContext;
	private final List<Photo> mPhotos;

	public PhotoGridGalleryAdapter(Context context, int textViewResourceId,
			List<Photo> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mPhotos = objects;
	}

	@Override
	public int getCount() {
		// Counts straight from the list given to the constructor, so changes to that list show up
		// on the next getCount call.
		return this.mPhotos.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.photo_item, parent, false);
		ImageView photoImage = (ImageView) rowView
				.findViewById(R.id.photoImageView);
		Photo curPhoto = mPhotos.get(position);
		// key_url keeps the full-size photo URL on the view, separate from the plain tag, which
		// holds the thumbnail URL that is also handed to BitmapTask.
		photoImage.setTag(R.string.key_url, curPhoto.getUrl());
		photoImage.setTag(curPhoto.getThumbnailUrl());
		BitmapTask bTask = new BitmapTask(mContext, curPhoto.getThumbnailUrl(),
				photoImage);
		bTask.execute();
		return rowView;
	}
}
