/*
 * Lists the device's com.google accounts, minus those ending in @youtube.com, with a footer that
 * opens the system add-account screen. Picking an account asks AuthManager for a permission intent
 * on a background thread. If no intent is returned, saveAccountName runs at once; otherwise the
 * permission screen starts with request code 1. The picked name waits in accountName until that
 * result comes back.
 */
package com.google.orkut.orkroid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.AuthManager;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountActivity extends ListActivity {
	private String accountName;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accounts_activity);

		findViewById(R.id.leftHolder).setVisibility(View.GONE);
		findViewById(R.id.rightHolder).setVisibility(View.GONE);

		final ListView lv = getListView();

		// Add Footer to the Account list.
		final OnClickListener footerOnClickListener = new OnClickListener() {

			public final void onClick(final View view) {
				final Intent intent = new Intent(
						Settings.ACTION_ADD_ACCOUNT);
				// Request code 0 reaches only the reload branch of onActivityResult, so a newly
				// added account appears in the list on return.
				startActivityForResult(intent, 0);
			}

		};
		int footerText = R.string.add_account;

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View footerView = inflater.inflate(R.layout.footer, null, false);

		final TextView footerTextView = (TextView) footerView
				.findViewById(R.id.footerTextView);
		footerTextView.setText(footerText);

		footerTextView.setOnClickListener(footerOnClickListener);
		footerView.setTag("footer");
		lv.addFooterView(footerView);

		refresh();
	}

	private void refresh() {
		// Select all the accounts by type from the AccountManager
		final Account[] allAccounts = AccountManager.get(this)
				.getAccountsByType("com.google");

		final List<String> accountList = new ArrayList<String>(allAccounts.length);
		for (Account account : allAccounts) {
			// filter out Youtube accounts and add the rest to the accountList
			if (!account.name.toLowerCase().endsWith(
					"@youtube.com")) {
				accountList.add(account.name);
			}
		}
		setListAdapter(null);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.account_row, accountList);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// The name is kept in a field because, when permission is needed, it is saved later in
		// onActivityResult.
		accountName = (String) l.getItemAtPosition(position);

		// AccountManager blocks, so the token is asked for off the main thread and its answer is
		// handled back on it.
		new Thread() { public void run() {
		try {
			final Intent permissionIntent = AuthManager.getPermissionIntent(
					accountName, SelectAccountActivity.this);
			runOnUiThread(new Runnable() { public void run() {
			if (permissionIntent == null) {
				// No permission required, login saving account info.
        saveAccountName();
			} else {
				// Clearing FLAG_ACTIVITY_NEW_TASK keeps the permission screen in this task, so its
				// result comes back to onActivityResult.
				permissionIntent.setFlags(permissionIntent.getFlags()
						& ~Intent.FLAG_ACTIVITY_NEW_TASK);
				
				startActivityForResult(permissionIntent, 1);
			}
			}});
		} catch (Exception e) {
			e.printStackTrace();
			// The account stays unsaved; the user is told and may pick it again.
			runOnUiThread(new Runnable() { public void run() {
			Toast.makeText(SelectAccountActivity.this, R.string.unknown_error, Toast.LENGTH_LONG).show();
			}});
		}
		}}.start();
	}
	
	private void saveAccountName() {
	  Utilities.resetSelf(this);
	  Utilities.setAccountName(accountName);
	  
	  // The OK result tells the caller that an account was chosen before the picker closes.
	  setResult(Activity.RESULT_OK, new Intent());
	  finish();
	}
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only a granted permission (code 1 with OK) saves the pending name. A denied permission
		// or a return from the add-account screen reloads the list so the user can pick again.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			saveAccountName();
		} else {
			refresh();
		}
	}
}
