/*
 * Builds a transaction that posts a text comment on one photo, addressed by owner, album and photo
 * ids. setResponseData wraps the JSON it is given in a CommentEntry.
 */
package com.google.orkut.client.api;

import org.json.me.JSONObject;

public final class WritePhotoCommentsTx extends Transaction {

	private CommentEntry commentEntry;

	WritePhotoCommentsTx(String ownerId, String albumId, String photoId,
			String sentComment) {
		super("c.c", "comments.create");
		JSONObject comment = new JSONObject();
		Util.putJsonValue(comment, "text", sentComment);

		request.setUserId(ownerId).setGroupId("@self").setAlbumId(albumId)
				.setMediaItemId(photoId).addParameter("type", "mediaitems")
				.addParameter("comment", comment);
	}

	@Override
	protected final void setResponseData(JSONObject json) {
		commentEntry = new CommentEntry(json);
	}

}
