package com.prilero.android.orkutdroid.model;

/**
 * This class represents the comment on a photo
 * 
 */
public final class PhotoComment {
	
	/**
	 * All six values are set once by the constructor and there are no setters.
	 */
	private String commentName;
	
	private String commentText;
	
	private String commentTime;
	
	private String commentThumbUrl;

	private String commentId;
	
	private String commentAuthorId;
	
	/**
	 * Constructor to make Comment Object
	 * 
	 * @param commentName : Name of the Person who wrote the comment
	 * @param commentText : The Text of the comment
	 * @param commentTime : The time when the comment was added
	 * @param commentThumbUrl : Url To the Thumbnail of the Person who wrote the comment
	 * @param commentId : The id of the comment
	 * @param authorId : The id of the Person who wrote the comment
	 */
	public PhotoComment(String commentName,String commentText,String commentTime,String commentThumbUrl, String commentId, String authorId) {
		
		// All six parameters are Strings, so passing them in the wrong order still compiles. Keep
		// the order name, text, time, thumbnail url, id, author id. No value is checked, so any
		// may be null.
		this.commentName = commentName;
		this.commentText = commentText;
		this.commentTime = commentTime;
		this.commentThumbUrl = commentThumbUrl;
		this.commentId = commentId;
		this.commentAuthorId = authorId;
		
	}

	/**
	 * @return the commentAuthorId
	 */
	public final String getCommentAuthorId() {
		return commentAuthorId;
	}

	/**
	 * @return the commentId
	 */
	public final String getCommentId() {
		return commentId;
	}

	/**
	 * @return the commentName
	 */
	public final String getCommentName() {
		return commentName;
	}


	/**
	 * @return the commentText
	 */
	public final String getCommentText() {
		return commentText;
	}

	/**
	 * @return the commentThumbUrl
	 */
	public final String getCommentThumbUrl() {
		return commentThumbUrl;
	}

	/**
	 * @return the commentTime
	 */
	public final String getCommentTime() {
		return commentTime;
	}

	
}
