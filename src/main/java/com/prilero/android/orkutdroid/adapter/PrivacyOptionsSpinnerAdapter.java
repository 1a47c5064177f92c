/*
 * Spinner adapter that draws each privacy option as a privacy_row, with the label from strings and
 * the icon from icons at the same index, for both the closed spinner and its drop-down list.
 */
package com.prilero.android.orkutdroid.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.orkut.R;

public final class PrivacyOptionsSpinnerAdapter extends ArrayAdapter<String>{

	
	private final String[] strings;
	private final Activity activity;
	/**
	 * Parallel to strings: icons[i] belongs to strings[i], so icons needs at least as many entries
	 * as strings, which sets the adapter's count.
	 */
	private final int[] icons;
	
	public PrivacyOptionsSpinnerAdapter(Context context, int resource,
			String[] strings,int[] icons, Activity activity) {
		super(context, resource, strings);
		this.strings = strings;
		this.icons = icons;
		this.activity = activity;
		
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Delegating to getView makes drop-down rows look the same as the selected-item view.
		return getView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Each call inflates a new row from privacy_row, whatever resource was passed to the
		// constructor.
		View row = inflater.inflate(R.layout.privacy_row, parent, false);
		TextView privacyText = (TextView) row.findViewById(R.id.privacy_text);
		privacyText.setText(strings[position]);
		ImageView privacyIcon = (ImageView) row.findViewById(R.id.privacy_icon);
		privacyIcon.setImageResource(icons[position]);
		return row;

	}
	

}
