package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.os.Bundle;

import com.google.orkut.orkroid.OrkroidSignupActivity;
import com.google.orkut.orkroid.SelectAccountActivity;
import com.prilero.android.orkutdroid.utility.Utilities;

/**
 * Base of the screens the app can be entered by (home, share, upload). It makes sure an account is
 * chosen before the screen is built: onEntrance() runs once an account exists, and again after the
 * account chooser returns with another account.
 */
public abstract class EntranceActivity extends OrkutBaseActivity {
	/** Request codes; they stay clear of MessageActivity's 1000-1005. */
	private static final int SELECT_ACCOUNT = 2001;
	private static final int SIGN_UP = 2002;

	/** True once onEntrance has run for the current account. */
	private boolean entered = false;

	/**
	 * Builds the screen. Called only when an account is set.
	 */
	public abstract void onEntrance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Utilities.getAccountName() == null) {
			getAccount();
		} else {
			enter();
		}
	}

	private void enter() {
		entered = true;
		onEntrance();
	}

	/**
	 * Opens the account chooser. Sign-out calls this from a background thread, so the activity is
	 * started on the UI thread.
	 */
	protected final void getAccount() {
		entered = false;
		runOnUiThread(new Runnable() {
			public void run() {
				startActivityForResult(new Intent(EntranceActivity.this,
						SelectAccountActivity.class), SELECT_ACCOUNT);
			}
		});
	}

	/**
	 * Opens the sign-up screen, for an account that has no profile yet.
	 */
	protected final void signUp() {
		startActivityForResult(new Intent(this, OrkroidSignupActivity.class), SIGN_UP);
	}

	/**
	 * A screen coming back from the chooser may be restarted before the result arrives; it is
	 * built here then, so subclasses never run with an account but without their layout.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (!entered && Utilities.getAccountName() != null) {
			enter();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_ACCOUNT) {
			// The chooser stores the account itself; without one there is nothing to show.
			if (resultCode == RESULT_OK && Utilities.getAccountName() != null) {
				if (!entered) {
					enter();
				}
			} else {
				finish();
			}
		} else if (requestCode == SIGN_UP) {
			// After signing up on the web the user picks the account again.
			Utilities.resetSelf(this);
			getAccount();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
