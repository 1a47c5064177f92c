/*
 * Parses a video media JSON object into its id, title, text, and two URLs chosen by link MIME
 * type. The constructor does all the work, and three getters expose the title, page link and
 * thumbnail link.
 */
package com.prilero.android.orkutdroid.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityVideoMedia {

    private String videoId = null;
    private String videoDisplayName = null;
    private String videoContent = null;
    private String videoHref = null;
    private String videoThumbnailHref = null;

    /**
     * Constructor
     * 
     * @param videoObject The JSON Object of the videp
     */
    public ActivityVideoMedia(JSONObject videoObject) {
        // "id", "displayName", "content" and "links" are required; a missing one is only logged,
        // and the fields after it stay null.
        try {
            videoId = videoObject.getString("id");
            videoDisplayName = videoObject.getString("displayName");
            videoContent = videoObject.getString("content");
            JSONArray links = videoObject.getJSONArray("links");
            for (int i = 0; i < links.length(); i++) {
                JSONObject thisLinkObject = links.getJSONObject(i);
                // The two type checks are independent. A later link of the same type overwrites an
                // earlier one, so with two "image/jpeg" links the last href wins.
                if (thisLinkObject.getString("type").contentEquals(
                        "text/html")) {
                    videoHref = thisLinkObject.getString("href");

                }
                if (thisLinkObject.getString("type").contentEquals(
                        "image/jpeg")) {
                    videoThumbnailHref = thisLinkObject.getString("href");
                }
            }
        } catch (JSONException j) {
            j.printStackTrace();
        }
    }

    /**
     * @return the videoDisplayName
     */
    public final String getVideoDisplayName() {
        return videoDisplayName;
    }

    /**
     * @return the videoHref
     */
    public final String getVideoHref() {
        return videoHref;
    }

    /**
     * @return the videoThumbnailHref
     */
    public final String getVideoThumbnailHref() {
        return videoThumbnailHref;
    }

}
