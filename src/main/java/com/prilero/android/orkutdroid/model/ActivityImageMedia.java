package com.prilero.android.orkutdroid.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityImageMedia {

    public String mediaId = null; // Id of the media
    public String mediaUrl = null; // Thumbnail size of the image.
    public String mediaFullUrl = null; // Full size of the image.

    /**
     * Constructor
     * 
     * @param imageUrl
     */
    public ActivityImageMedia(String imageUrl) {
        // Only the thumbnail URL is known here, so mediaId and mediaFullUrl stay null.
        mediaUrl = imageUrl;

    }

    /**
     * Constructor
     * 
     * @param mediaJson The Json object of the Media Entitiy
     */
    public ActivityImageMedia(JSONObject mediaJson) {
        try {
            mediaId = mediaJson.getString("id");
            JSONArray links = mediaJson.getJSONArray("links");
            // If several links share a rel, the last one wins. A link without "rel" or "href" ends
            // the loop through the catch, and URLs already found are kept.
            for (int i = 0; i < links.length(); i++) {
                JSONObject linkObject = links.getJSONObject(i);
                // Extract the url of the thumbnail image which is the preview.
                if (linkObject.getString("rel").contentEquals("preview")) {
                    mediaUrl = linkObject.getString("href");
                } else if (linkObject.getString("rel").contentEquals("full-image")) {
                    mediaFullUrl = linkObject.getString("href");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
