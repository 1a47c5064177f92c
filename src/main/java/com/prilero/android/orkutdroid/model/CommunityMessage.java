/*
 * Parses one community forum message from JSON: id, subject, body, added date, spam flag and an
 * optional author.
 */
package com.prilero.android.orkutdroid.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommunityMessage {
    private long id;
    private String subject;
    private String body;
    private int addedDate;
    private boolean isSpam;
    private ActivityPerson author;

   /**
    * Constructor
    * @param jsonObject json object to initialize the CommunityMessage
    */
   public CommunityMessage(JSONObject jsonObject) {
       try {
           this.id = jsonObject.optLong("id");
           // "subject" and "body" are required. If either is missing, the later fields keep their
           // defaults (0, false, null) and the error is only logged.
           this.subject = jsonObject.getString("subject");
           this.body = jsonObject.getString("body");
           this.addedDate= jsonObject.optInt("addedDate");
           this.isSpam = jsonObject.optBoolean("isSpam");

           // Initializes author object
           JSONObject author = jsonObject.optJSONObject("author");
           if (author != null) {
               this.author = new ActivityPerson(author);
           }
       } catch (JSONException j) {
           j.printStackTrace();
       }
   }
}
