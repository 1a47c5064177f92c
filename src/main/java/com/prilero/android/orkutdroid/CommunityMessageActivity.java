/*
 * Compose screen for a new community topic or message, returning the text to the caller through
 * setResult. The "messageType" extra, read once, decides whether a title is required and which
 * hints are shown. Cancel returns RESULT_CANCELED; post checks for empty fields and returns
 * RESULT_OK with "title" and "body" extras. The soft keyboard is forced open in onCreate and
 * hidden by both buttons before finishing.
 */
package com.prilero.android.orkutdroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.apps.orkut.R;

/**
 * <p>
 * This is used to composed new messages and topics.
 * </p>
 * 
 */
public class CommunityMessageActivity extends OrkutBaseActivity {
  
  private EditText titleText;
  private EditText bodyText;
  private InputMethodManager imm;
  private MessageType messageType;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.community_message);

    // Set title and field layout
    switch (getMessageType()) {
    // Topics focus the title field and get topic hints; messages keep the layout's defaults.
    case TOPIC:
      getTitleText().requestFocus();
      getTitleText().setHint(R.string.topic_title);
      getBodyText().setHint(R.string.topic_message);
      break;
    case MESSAGE:
    }
    // Cancel button click listener
    View button = findViewById(R.id.cancelButtonHolder);
    button.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View v) {
        // Set result
        setResult(RESULT_CANCELED);
        // Hide input method soft keyboard
        if (imm != null) {
          // imm is assigned at the end of onCreate, before any click can happen, so it is set when
          // this runs.
          imm.hideSoftInputFromWindow(getTitleText().getWindowToken(),
              0);
          imm.hideSoftInputFromWindow(getBodyText().getWindowToken(),
              0);
        }
        finish();
      }
    });
    
    // Post button click listener
    button = findViewById(R.id.postButtonHolder);
    button.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View v) {
        // If not empty, then send. otherwise help user do it.
        String title = getTitleText().getText().toString();
        // Only topics require a title; a message may post with an empty title, which is still
        // returned.
        if (getMessageType() == MessageType.TOPIC
            && title.contentEquals("")) {
          Toast.makeText(CommunityMessageActivity.this,
              R.string.cannot_be_empty_field, Toast.LENGTH_SHORT).show();
        } else {
          String body = getBodyText().getText().toString();
          if (body.contentEquals("")) {
            Toast.makeText(CommunityMessageActivity.this,
                R.string.cannot_be_empty_field, Toast.LENGTH_SHORT).show();
          } else {
            Intent intent = new Intent();
            // Newlines become <br>, so "a\nb" is returned as "a<br>b".
            intent.putExtra("title", title.replaceAll("\n", "<br>"));
            intent.putExtra("body", body.replaceAll("\n", "<br>"));
            // Set result
            setResult(RESULT_OK, intent);
            // Hide input method soft keyboard
            if (imm != null) {
              imm.hideSoftInputFromWindow(getTitleText()
                  .getWindowToken(), 0);
              imm.hideSoftInputFromWindow(getBodyText()
                  .getWindowToken(), 0);
            }
            finish();
          }
        }
      }
    });
    
    
    // Display input method soft keyboard
    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // A forced show keeps the keyboard up until it is hidden explicitly, which is why both buttons
    // hide it.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
        InputMethodManager.HIDE_IMPLICIT_ONLY);
  }
  
  // Get title EditText
  private EditText getTitleText() {
    if (titleText == null) {
      titleText = (EditText) findViewById(R.id.titleEditText);
    }
    return titleText;
  }
  
  // Get body EditText
  private EditText getBodyText() {
    if (bodyText == null) {
      bodyText = (EditText) findViewById(R.id.bodyEditText);
    }
    return bodyText;
  }
  
  // Message type.
  private MessageType getMessageType() {
    if (messageType == null) {
      // Read once from the intent as a Serializable and then kept in the field.
      messageType  = (MessageType) getIntent()
        .getSerializableExtra("messageType");
    }
    return messageType;
  }
  
  /**
   * Message type.
   * 
   */
  public static enum MessageType {
    /**
     * The intent carries the enum constant itself; the code values 0 and 1 are fixed per constant.
     */
    TOPIC(0),
    MESSAGE(1);
    public final int code;
    // Constructor
    private MessageType(int code) {
      this.code = code;
    }
  }

}
