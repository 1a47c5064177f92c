/*
 * Holds one reply to a scrap as plain strings, set once by the full constructor and read through
 * getters. Every field is a String, and the class implements Serializable, so instances can be
 * written with Java serialization.
 */
package com.prilero.android.orkutdroid.model;

import java.io.Serializable;

public final class ScrapReply implements Serializable {

	private String replyId = null;

	private String replyActorId = null;

	private String replyActorName = null;

	private String replyActorThumbUrl = null;

	private String replyActorProfileUrl = null;

	private String replyBody = null;

	private String replyPublished = null;

	/**
	 * Leaves every field null. Because the class is final, only this class and the same package
	 * can call it.
	 */
	protected ScrapReply() {

	}

	public ScrapReply(String replyId, String replyActorId,
			String replyActorName, String replyActorThumbUrl,
			String replyActorProfileUrl, String replyBody,
			String replyPublished) {

		this.replyId = replyId;
		this.replyActorId = replyActorId;
		this.replyActorName = replyActorName;
		this.replyActorThumbUrl = replyActorThumbUrl;
		this.replyActorProfileUrl = replyActorProfileUrl;
		this.replyBody = replyBody;
		this.replyPublished = replyPublished;
	}

	public final String getReplyActorId() {
		return replyActorId;
	}

	public final String getReplyActorName() {
		return replyActorName;
	}

	public final String getReplyActorThumbUrl() {
		return replyActorThumbUrl;
	}

	public final String getReplyBody() {
		return replyBody;
	}

	public final String getReplyId() {
		return replyId;
	}

	public final String getReplyPublished() {
		return replyPublished;
	}

}
