/*
 * Contract through which other code drives a scraps screen: its dialogs, comment posting,
 * reloading and scrap creation.
 */
package com.prilero.android.orkutdroid;

public interface IScrapsActivity {
    void createDeleteDialog(String messageId, boolean isDeletable);

    void initPostComment(String messageId);

    void createHideLeaveDialog(String postId);

    void refreshScraps();

    void createScrap(String... params);
}
