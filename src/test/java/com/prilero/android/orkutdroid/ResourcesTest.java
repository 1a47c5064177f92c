package com.prilero.android.orkutdroid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.apps.orkut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  @Test
  public void layoutAndStringResolveByTheirRIds() {
    Context context = RuntimeEnvironment.getApplication();
    View footer = LayoutInflater.from(context).inflate(R.layout.footer, null, false);
    TextView text = (TextView) footer.findViewById(R.id.footerTextView);
    text.setText(R.string.add_account);
    assertEquals("Add account", text.getText().toString());
    assertEquals("orkut", context.getString(R.string.app_name));
  }
}
