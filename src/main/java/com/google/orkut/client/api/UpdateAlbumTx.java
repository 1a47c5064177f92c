/*
 * Builds a transaction that sends an album's full JSON as an update, addressed by the owner id and
 * the album id.
 */
package com.google.orkut.client.api;

public final class UpdateAlbumTx extends Transaction {
	UpdateAlbumTx(final Album album) {
		super("a.u", "albums.update");
		request.setUserId(album.getOwnerId());
		request.setGroupId("@self");
		request.addParameter("albumId", album.getId());
		request.addParameter("album", album.getJson());
	}
}
