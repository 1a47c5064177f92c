/*
 * Builds a transaction that sends a photo's full JSON as an update, addressed by the owner id, the
 * album id and the photo id.
 */
package com.google.orkut.client.api;

public final class UpdatePhotoTx extends Transaction {
	UpdatePhotoTx(final Photo photo) {
		super("m.u", "mediaitems.update");
		request.setUserId(photo.getOwnerId());
		request.setGroupId("@self");
		request.addParameter("albumId", photo.getAlbumId());
		request.addParameter("mediaItemId", photo.getId());
		request.addParameter("mediaItem", photo.getJson());
	}
}
