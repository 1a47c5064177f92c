/*
 * Holds shared constants: an enum of background task kinds, each carrying a lowercase string key,
 * plus a pre-signup page address and the tokens that name page moves.
 */
package com.prilero.android.orkutdroid.utility;

public final class OrkutApplicationConstants {
	
    /**
     * Names and strings differ in places: TASK_UPDATEHEADLINE2 carries updateheadline and
     * TASK_GET_MORE_PHOTOS carries load_more_photos, so code keyed on the string must read
     * thisValue, not name().
     */
    public static enum OrkutTaskType {
        TASK_SENDSCRAP("sendscrap"),
        TASK_REPLYSCRAP("replyscrap"),
        TASK_GETSCRAPS("getscraps"),
        TASK_REQUESTFRIEND("requestfriend"),
        TASK_GETPROFILE("getprofile"),
        TASK_UPDATEHEADLINE2("updateheadline"),
        TASK_CREATE_ALBUM("createalbum"),       
        TASK_GETFRIENDS("getfriends"),
        TASK_GET_ALBUMS("get_albums"),
        TASK_SHARE_ALBUM("share_album"),
        TASK_GET_PHOTOS("get_photos"),
        TASK_GET_MORE_PHOTOS("load_more_photos"),
        TASK_ALBUMS("albums"),
        TASK_EDIT_ALBUM("edit_album"),
        TASK_BIRTHDAYS("birthdays"),
        TASK_GET_PHOTO("get_photo"),
        TASK_UPLOADPHOTO("uploadphoto"),     
        TASK_DELETE_PHOTO("delete_photo"),
        TASK_EDIT_PHOTO("edit_photo"),
        TASK_MORE_ACTIVITIES("more_activities"),
        TASK_ACTIVITIES("activities"),
        TASK_DELETESCRAP("deletescrap"),
        TASK_COUNTERS("counters"),
        TASK_SHARE("share");

        public String thisValue;

        OrkutTaskType(String value) {
            thisValue = value;
        }

    }

    /**
     * Formats to the base address followed by /PreSignup.
     */
    public static final String PRE_SIGNUP_URL = String.format("%s/%s", "http://www.orkut.com", "PreSignup");
    /**
     * These four tokens are not final, so any code can reassign them at run time.
     */
    public static String NEXT_PAGE_TOKEN = "nextPage";
    public static String PREV_PAGE_TOKEN = "prevPage";
    public static String FIRST_PAGE_TOKEN = "firstPage";
    public static String LAST_PAGE_TOKEN = "lastPage";

}
