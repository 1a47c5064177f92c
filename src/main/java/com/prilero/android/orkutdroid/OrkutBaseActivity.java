/*
 * Common base for screens. On creation it records the app context, warns when offline, registers
 * two broadcast receivers and logs a page view; onDestroy unregisters both receivers. Subclasses
 * override refresh() and getHelpSiteCode() as hooks. refresh runs on a per-class broadcast or a
 * reload-button click, and a help code other than -1 adds a Help menu item that opens that help
 * page. setLayout wires the home and reload buttons and also searches the parent activity when
 * this one is embedded. jumpTo sends orkut community links to the in-app community screen and
 * hands every other URL to the system.
 */
package com.prilero.android.orkutdroid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.transport.ImageUploadReceiver;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrkutBaseActivity extends Activity {
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must use this same
	 * instance.
	 */
	private ImageUploadReceiver mImageUploadReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utilities.setAppContext(this);
		super.onCreate(savedInstanceState);
		// Being offline only produces a toast; creation still continues.
		if (!Utilities.isOnline(this)) {
			Toast.makeText(this, R.string.network_not_available_please_check_your_settings_,
					Toast.LENGTH_LONG).show();
		}
		// The upload receiver listens for the MESSAGE_PROCESSED action in the default category.
		final IntentFilter filter = new IntentFilter(
				"com.prilero.android.intent.action.MESSAGE_PROCESSED");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		mImageUploadReceiver = new ImageUploadReceiver();
		registerReceiver(mImageUploadReceiver, filter);
		final IntentFilter intentFilter = new IntentFilter();
		// The action name is built per subclass, e.g. "refreshPendingFriendRequestActivity", so a
		// broadcast refreshes only screens of that class.
		intentFilter.addAction("refresh" + getClass().getSimpleName());
		registerReceiver(refreshReceiver, intentFilter);
		// Each created screen is logged as a page view under its simple class name.
		Utilities.getAnalyticsTracker(getApplicationContext()).trackPageView(
				getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		Utilities.setAppContext(this);
		super.onResume();
	}

	/**
	 * No-op hook; subclasses override it to reload their data.
	 */
	protected void refresh() {

	}

	/**
	 * -1 means the screen has no help page, which leaves out the Help menu item.
	 */
	protected int getHelpSiteCode() {
		return -1;
	}

	/**
	 * As a field initialiser, this receiver exists before onCreate registers it.
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * Looks in this activity first and then in the parent activity, if this one is embedded.
	 * Header buttons that live in the host's layout are therefore still found. Returns null when
	 * neither activity has the view.
	 */
	private View getView(int resource) {
		View out = findViewById(resource);
		if (out == null) {
			Activity parent = getParent();
			if (parent != null) {
				out = parent.findViewById(resource);
			}
		}
		return out;
	}

	/**
	 * The order is the reverse of getView: the parent's view wins, and this activity's own view is
	 * the fallback.
	 */
	protected final View getParentViewById(int resource) {
		Activity parent = getParent();
		View view = null;
		if (parent != null) {
			view = parent.findViewById(resource);
			if (view != null) {
				return view;
			}
		}
		return findViewById(resource);
	}

	/**
	 * The home and reload buttons get their listeners only through this method; calling
	 * setContentView directly leaves them inert.
	 */
	protected final void setLayout(int resId) {
		setContentView(resId);
		View homeImageHolder = getView(R.id.homeImageHolder);
		if (homeImageHolder != null) {
			homeImageHolder.setOnClickListener(new View.OnClickListener() {

				public final void onClick(View v) {
					Intent i = new Intent(OrkutBaseActivity.this,
							HomescreenActivity.class);
					// CLEAR_TOP returns to an existing home screen by removing the activities
					// above it, and finish closes this one as well.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			});
		}
		View reloadHolder = getView(R.id.reloadHolder);
		if (reloadHolder != null) {
			reloadHolder.setOnClickListener(new View.OnClickListener() {

				public final void onClick(View v) {
					refresh();
				}
			});
		}
		Utilities.enableWebView();
	}

	/**
	 * Releases both receivers registered in onCreate, pairing each registerReceiver call.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mImageUploadReceiver);
		unregisterReceiver(refreshReceiver);
	}

	/* *********************************MENU ********************************** */
	/** Id of the Help menu item. */
	private static final int HELP_ID = Menu.FIRST + 11;

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// The Help item is added only for screens that have a help code.
		if (getHelpSiteCode() != -1) {
			menu.add(0, HELP_ID, 0, getText(R.string.help)).setIcon(
					android.R.drawable.ic_menu_help);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case HELP_ID:
			if (getHelpSiteCode() != -1) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Utilities.getHelpSite(getHelpSiteCode())));
				startActivity(intent);
			}
			// Returns true for HELP_ID whether or not a page was opened, so the item counts as
			// handled.
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Inflates a footer row with the given label and click listener, and tags the view "footer".
	 */
	protected final View buildFooter(int textId,
			android.view.View.OnClickListener listener) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View footerLayout = inflater.inflate(R.layout.footer, null, false);
		TextView footerTextView = (TextView) footerLayout
				.findViewById(R.id.footerTextView);
		footerTextView.setText(textId);
		footerTextView.setOnClickListener(listener);
		footerLayout.setTag("footer");
		return footerLayout;

	}

	protected void jumpToCommunity(String communityId, String topicId) {
		final Intent intent = new Intent(this, CommunityHostActivity.class);
		intent.putExtra("communityId", communityId);
		intent.putExtra("topicId", topicId);
		// NEW_TASK makes the community screen start as a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Both patterns capture the first run of digits after "cmm" or "tid" and "=", with spaces
	 * allowed around "=". The input is lowercased first, so uppercase keys match too.
	 */
	private static final Pattern COMMUNITY_REGEX = Pattern
			.compile("cmm\\s*=\\s*(\\d+)");

	private static final Pattern TOPIC_REGEX = Pattern
			.compile("tid\\s*=\\s*(\\d+)");

	/**
	 * Returns group 1 of the first match, or null when the pattern does not occur.
	 */
	private static String getParameter(String fragment, Pattern regex) {
		Matcher matcher = regex.matcher(fragment);
		return matcher.find() ? matcher.group(1) : null;
	}

	public final void jumpTo(String url) {
		if (!Utilities.isNullOrEmpty(url)) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (host != null) {
				host = host.toLowerCase();
			}
			// A missing host, as in a relative link, is treated like an orkut link. The host has
			// already been lowercased, so mixed-case hosts match.
			if (Utilities.isNullOrEmpty(host) || host.endsWith("orkut.com")
					|| host.endsWith("orkut.com.br")) {
				String fragment = uri.getFragment();
				// Without a fragment, the whole URL is searched for the parameters.
				if (fragment == null) {
					fragment = url;
				}
				fragment = fragment.toLowerCase();
				String communityId = getParameter(fragment, COMMUNITY_REGEX);
				if (communityId != null) {
					// The topic is optional and is passed as null when absent.
					String topicId = getParameter(fragment, TOPIC_REGEX);
					jumpToCommunity(communityId, topicId);
					return;
				}
			}
			// Reached for other hosts and for orkut links that carry no community id.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException anf) {
				anf.printStackTrace();
			}
		}

	}

}
