/*
 * Fetches one page of a community's members, or only the members who are also friends, and returns
 * the raw batch response. Every option comes from the space-separated key.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.CommunityMembersTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.StringTokenizer;

public final class CommunityMembersProviderFromKey 
extends RestProviderFromKey {

	@Override
	protected final Object syncFetch(final String key) throws Exception {
		// key: communityId [pageToken] [f], where "f" asks for friends in the community only
		final StringTokenizer tokenizer = new StringTokenizer(key);
		final String communityId = tokenizer.nextToken();
		String pageToken = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		// The second and third tokens are checked in turn, so "f" and a page token can come in
		// either order. "42 f" asks for friends with no token, "42 t1 f" and "42 f t1" both ask
		// for friends from token t1, and "42 t1" asks for all members from t1. A third token other
		// than "f" replaces the second.
		boolean isFriendsInCommunity = false;
		if (pageToken != null) {
			if (pageToken.equals("f")) {
				isFriendsInCommunity = true;
				pageToken = null;
			}
		}
		String text = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
		if (text != null) {
			if (text.equals("f")) {
				isFriendsInCommunity = true;
			} else {
				pageToken = text;
			}
		}
		final BatchRESTTransaction btx = OrkutAdapterFactory.getOrkutAdapter().newRESTBatch();
		OrkutAdapterFactory.getOrkutAdapter().getCommunityMembersTF();
		btx.add(isFriendsInCommunity ? CommunityMembersTxFactory.getFriendsInCommunity(communityId, pageToken)
				: CommunityMembersTxFactory.getCommunityMembers(communityId, pageToken));
		OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(btx);
		return btx.getResponse();
	}

}
