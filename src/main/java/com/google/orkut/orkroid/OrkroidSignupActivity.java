/*
 * Shows the sign-up message as one link spanning its whole text. Tapping the link opens the
 * sign-up URL and then closes this screen.
 */
package com.google.orkut.orkroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.orkut.R;
import com.prilero.android.orkutdroid.utility.OrkutApplicationConstants;

public class OrkroidSignupActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The OK result is set first, so the caller receives OK whether the screen is left through
		// the link or by going back.
		setResult(Activity.RESULT_OK, new Intent());

		final String message = getResources().getString(R.string.signUp);
		final SpannableStringBuilder ssb = new SpannableStringBuilder(message);

		ssb.setSpan(new URLSpan(OrkutApplicationConstants.PRE_SIGNUP_URL) {

			@Override
			public void onClick(View widget) {
				// super.onClick opens the link before finish() closes this activity.
				super.onClick(widget);
				finish();
			}
		}, 0, message.length(), 0);

		// The layout has to be set before findViewById, or the text view lookup finds nothing.
		setContentView(R.layout.orkutdroid_activity);

		final TextView textView = (TextView) findViewById(R.id.errorMsg);

		textView.setText(ssb);
		textView.setVisibility(View.VISIBLE);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
