/*
 * Base for tab hosts. It refreshes the app context on create and resume, and it owns the progress
 * spinner that embedded tabs fetch through getProgressSpiner.
 */
package com.prilero.android.orkutdroid;

import android.app.TabActivity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

public class OrkutBaseTabActivity extends TabActivity {

	private ProgressBarMonitor progressSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utilities.setAppContext(this);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		Utilities.setAppContext(this);
		super.onResume();
	}

	/**
	 * The content view must be set first, because this looks up the spinner and refresh image.
	 * Until this is called, getProgressSpiner returns null.
	 */
	public final void createProgressSpiner() {
		progressSpinner = new ProgressBarMonitor((ProgressBar) findViewById(R.id.progressSpinner), (ImageView) findViewById(R.id.refreshImg));
	}

	public final ProgressBarMonitor getProgressSpiner() {
		return progressSpinner;
	}

}
