/*
 * Collects text and a privacy choice and hands them back to the caller as an activity result. The
 * "messageType" extra decides which privacy choices appear, the post button's label and whether
 * the visibility header shows. Posting returns RESULT_OK with "text", "privacy" and, when the
 * launching intent carried one, "activityId". Cancelling returns RESULT_CANCELED with no data. The
 * soft keyboard is forced open on creation and hidden again on either exit.
 */
package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.adapter.PrivacyOptionsSpinnerAdapter;

public class MessageActivity extends OrkutBaseActivity {

	private EditText editText;
	/**
	 * Kinds of message this screen composes; each carries a distinct integer code from 1000 to
	 * 1005.
	 */
	public enum MessageType {
		GENERAL(1000), SCRAP(1001), COMMENT(1002), UPDATE(1003), SHOUT(1004), SHARE(
				1005);

		private MessageType(int value) {
			this.code = value;
		}

		public final int code;
	}

	private InputMethodManager imm;
	/**
	 * These arrays line up index for index with the privacy option arrays built in onCreate. The
	 * second array drops the private icon, for shouts.
	 */
	private int[] icons = { R.drawable.icon_private, R.drawable.icon_friendssmall, R.drawable.icon_public };
	private int[] notPrivateIcons = { R.drawable.icon_friendssmall, R.drawable.icon_public };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_comment);
		// A missing messageType gives null, which matches no branch below: the user sees three
		// privacy options and the layout's default label.
		final MessageType messageType = (MessageType) getIntent()
				.getSerializableExtra("messageType");
		// The spinner listener and the post button each add values to this intent, and it is
		// returned only when the user posts.
		final Intent retIntent = new Intent();
		Spinner privacySpinner = (Spinner) findViewById(R.id.privacy_spinner);
		final String privacyOptions[];
		if (messageType == MessageType.SHOUT) {
			privacyOptions = new String[] { getString(R.string.friends_privacy),
					getString(R.string.public_privacy) };
		} else {
			privacyOptions = new String[] { getString(R.string.private_privacy),
					getString(R.string.friends_privacy),
					getString(R.string.public_privacy) };
		}
		final int[] iconsNew = (messageType == MessageType.SHOUT) ? notPrivateIcons
				: icons;
		PrivacyOptionsSpinnerAdapter privacyOptionsAdapter = new PrivacyOptionsSpinnerAdapter(
				this, R.layout.privacy_row, privacyOptions, iconsNew, this);
		privacySpinner.setAdapter(privacyOptionsAdapter);
		privacySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public final void onItemSelected(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// shouts have no private option, so positions start at "friends"
				if (messageType == MessageType.SHOUT) {
					retIntent.putExtra("privacy", position + 1);
				} else {
					// Here the position is already on the stored scale: 0 private, 1 friends, 2
					// public.
					retIntent.putExtra("privacy", position);
				}

			}

			// Stores 0, the private value, whatever the message type is.
			public final void onNothingSelected(AdapterView<?> parent) {
				retIntent.putExtra("privacy", 0);
			}
		});

		editText = (EditText) findViewById(R.id.addCommentEditText);
		// The prefill is optional; without the extra the field starts empty.
		if (getIntent().getStringExtra("text") != null) {
			editText.setText(getIntent().getStringExtra("text"));
		}
		View cancel = findViewById(R.id.cancelButtonHolder);
		cancel.setOnClickListener(new View.OnClickListener() {

		public final void onClick(View v) {
				setResult(RESULT_CANCELED);
				if (imm != null) {
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
				finish();
			}
		});

		View postButton = findViewById(R.id.postButtonHolder);
		// The activityId rides on the button's tag so that the click handler can copy it into the
		// result.
		if (getIntent().getStringExtra("activityId") != null) {
			postButton.setTag(getIntent().getStringExtra("activityId"));
		}
		postButton.setOnClickListener(new View.OnClickListener() {

			public final void onClick(View v) {
				String text = editText.getText().toString();
				// Only text with no characters at all is rejected; whitespace alone is accepted.
				// After the toast the screen stays open.
				if (text.contentEquals("")) {
					Toast.makeText(MessageActivity.this,
							R.string.cannot_be_empty_field, Toast.LENGTH_SHORT)
							.show();
				} else {
					retIntent.putExtra("text", text);
					// The tag is set only when the launching intent had an activityId.
					if (v.getTag() != null) {
						final String activityId = v.getTag().toString();
						retIntent.putExtra("activityId", activityId);
					}
					setResult(RESULT_OK, retIntent);
					if (imm != null) {
						imm.hideSoftInputFromWindow(editText.getWindowToken(),
								0);
					}
					finish();

				}
			}
		});

		TextView textView = (TextView) findViewById(R.id.postButtonText);

		// COMMENT gets neither a new label nor the header. SCRAP and SHOUT keep the layout's label
		// but show the visibility header.
		if (messageType == MessageType.GENERAL) {
			textView.setText(R.string.done);
		} else if (messageType == MessageType.UPDATE) {
			textView.setText(R.string.update);
		} else if (messageType == MessageType.SCRAP) {
			findViewById(R.id.visibility_header).setVisibility(View.VISIBLE);
		} else if (messageType == MessageType.SHOUT) {
			findViewById(R.id.visibility_header).setVisibility(View.VISIBLE);
		} else if (messageType == MessageType.SHARE) {
			textView.setText(R.string.share);
		}

		// imm is fetched once here. The click listeners above read it only when clicked, by which
		// time it is set.
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		}
		// A keyboard shown with SHOW_FORCED stays up until it is hidden explicitly, so both exit
		// paths call hideSoftInputFromWindow.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

	}
}
