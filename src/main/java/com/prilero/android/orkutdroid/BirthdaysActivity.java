package com.prilero.android.orkutdroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.apps.orkut.R;
import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.GetScrapsRestTx;
import com.google.orkut.client.api.ScrapsRestTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;
import com.prilero.android.orkutdroid.adapter.BirthdayAdapter;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCacheManager;
import com.prilero.android.orkutdroid.model.cache.OrkutdroidCallback;
import com.prilero.android.orkutdroid.utility.ProgressBarMonitor;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tab listing the signed-in user's upcoming friend birthdays, from which a scrap can be written to
 * a friend.
 */
public class BirthdaysActivity extends OrkutBaseActivity {
    //Spinner to refresh data
    private ProgressBarMonitor progressSpinner;
    //List of birthdays
    private ListView birthdayListView;
    
    @Override
    protected final int getHelpSiteCode() {
        return 3;
    }
    
    // Friend the scrap is being written to
    private String friendId;
    
    // Opens MessageActivity to write a scrap to the given friend
    public final void createScrap(String friendId){
        this.friendId = friendId;

        Intent i = new Intent(this, MessageActivity.class);
        i.putExtra("messageType", MessageActivity.MessageType.SCRAP);
        startActivityForResult(i, MessageActivity.MessageType.SCRAP.code);
    } 
    
    // Function to get birthdays
    private void getBirthdays() {
        // Loads birthdays for "@me" through the birthdays cache. An empty list shows a single "no
        // upcoming birthdays" row instead.
        progressSpinner.setVisibility(View.VISIBLE);
        OrkutdroidCacheManager.getBirthdaysCache().get("@me", new OrkutdroidCallback(this, progressSpinner) {
            @Override
            public final void onSuccess(Object data, boolean isCached) {
                final List friendList = (List) data;
                if (friendList.size() > 0){
                    BirthdayAdapter ba = new BirthdayAdapter(BirthdaysActivity.this, friendList);
                    birthdayListView.setAdapter(ba);
                } else {
                    String[] noBirthday = {getString(R.string.no_upcoming_birthdays)};
                    birthdayListView.setAdapter(new ArrayAdapter(BirthdaysActivity.this, R.layout.listitem, noBirthday));
                }
                super.onSuccess(data, isCached);
            }
        });
    }
    
    // Posts the scrap written in MessageActivity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String text = data.getStringExtra("text");
            // Privacy defaults to 0 when MessageActivity leaves it out. Only "allFriends" and
            // "public" add a second addressing entry next to the friend.
            int privacy = data.getIntExtra("privacy", 0);
            String privacyField = Utilities.convertFromPrivacyFieldIdToString(privacy);

            /* Adding a scrap */
            progressSpinner.setVisibility(View.VISIBLE);
            
            try {
                // begin an orkut transaction
                // we need to submit a REST call, for which we need to use the BatchRESTTransaction
                // The JSON body of the scrap is built manually
                OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();
                //Create the transaction
                GetScrapsRestTx postTx = ScrapsRestTxFactory.postShout();
                // Construct the params for the JSON body
                HashMap<String, String> params = new HashMap<String, String>();
                String jsonString = "\"items\": [{\"type\": \"person\", \"id\": \""+friendId+"\"}";
                if(privacyField.equals("allFriends") || privacyField.equals("public")) {
                    jsonString += ",{\"type\": \""+privacyField+"\" }";
                }
                jsonString += "]";
                // Same body layout as the profile scrap. JSONObject.quote escapes the message, so
                // quotes and line breaks stay valid JSON.
                params.put("content", "{ \"kind\": \"orkut#activity\", \"object\": { \"objectType\": \"note\", \"content\": " + JSONObject.quote(text) + " }, \"access\": { \"kind\": \"orkut#acl\", \"totalParticipants\": "+1+","+jsonString+"}}");
                //Submit the params for the REST call to the server
                //Add the transaction as a RESTful transaction, and set its params. Note that no fileHandle supplied
                BatchRESTTransaction postBatch = null;
                postBatch = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
                postBatch.add(postTx);
                postBatch.setParams(new ArrayList<Map.Entry<String, String>>(params.entrySet()));

                OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(postBatch);

                postBatch.getResponse();

                Utilities.getAnalyticsTracker(getApplicationContext())
                        .trackEvent("Write", "Reply with scrap", "Updates Activity");
                
                // On success, set the result code and refresh the contents
                this.setResult(1001);
                refresh();                
            } catch (Exception e) {
                Utilities.showError(getResources().getString(R.string.error_posting_scrap));
                Utilities.registerException(e, this, "Error posting scrap.");
                e.printStackTrace();
            } finally {
                // Hides the spinner whether the post succeeded or failed.
                progressSpinner.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setLayout(R.layout.birthday_activity);
        // The spinner belongs to the parent tab activity, so this screen must be hosted by an
        // OrkutBaseTabActivity.
        progressSpinner = ((OrkutBaseTabActivity) getParent()).getProgressSpiner();

        birthdayListView = (ListView) findViewById(R.id.birthdayListView);
        getBirthdays();
    }

    @Override
    protected final void refresh() {
        getBirthdays();
    }
    
}
