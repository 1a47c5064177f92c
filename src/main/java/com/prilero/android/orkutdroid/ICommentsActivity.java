/*
 * Callback that an activity implements to learn that posting a comment has finished.
 */
package com.prilero.android.orkutdroid;

public interface ICommentsActivity {
    void onPostCommentFinished();
}
