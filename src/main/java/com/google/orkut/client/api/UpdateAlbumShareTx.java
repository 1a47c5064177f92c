/*
 * Builds a transaction that adds a read access entry for a meta group, named by the share string,
 * to one album of the current user.
 */
package com.google.orkut.client.api;

public final class UpdateAlbumShareTx extends Transaction {
	UpdateAlbumShareTx(final Album album, final String share) {
		super("a.s", "aclentries.create");
		request.setUserId("@me");
		request.setGroupId("@self");
		request.addParameter("type", "albums");
		request.addParameter("albumId", album.getId());
		request.addParameter("aclentry",
				new Album.AclEntry("metaGroup", "", "read", share).getJson());
	}
}
