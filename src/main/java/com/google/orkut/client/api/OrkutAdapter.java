/*
 * Declares the entry point that callers use: they create a batch, fill it with transactions from
 * the factories, submit it, and then read the results. JSON-RPC and REST calls go through separate
 * batch types and separate submit methods.
 */
package com.google.orkut.client.api;

/**
 * Creates batches, sends them to the server and hands out the transaction factories.
 */
public interface OrkutAdapter {

  /** A new JSON-RPC batch; its transactions go out together in one POST. */
  BatchTransaction newBatch();

  /** A new REST batch, sending one REST call. */
  BatchRESTTransaction newRESTBatch();

  /**
   * Sends the batch and blocks until its reply is parsed. The outcome is left in
   * {@code rpc.httpResult}.
   */
  void submitBatch(BatchTransaction rpc);

  /**
   * Sends the REST call and blocks until it is done. The body or the failure is then read with
   * {@code getResponse()}.
   */
  void submitRESTBatch(BatchRESTTransaction rpc);

  /**
   * Each getter hands out a factory. A BatchTransaction takes the Transaction objects some of
   * these factories create, and a BatchRESTTransaction takes a RESTTransaction.
   */
  ActivityRestTxFactory getActivityRestTF();

  ActivityTxFactory getActivityTF();

  AlbumsTxFactory getAlbumsTF();

  BadgesRestTxFactory getBadgesRestTF();

  CommentsRestTxFactory getCommentsRestTF();

  CommentsTxFactory getCommentsTF();

  CommunitiesRestTxFactory getCommunitiesRestTF();

  CommunityTxFactory getCommunityTF();

  CommunityMembersTxFactory getCommunityMembersTF();

  CommunityMembershipTxFactory getCommunityMembershipTF();

  CommunityMessagesTxFactory getCommunityMessagesTF();

  CommunityPollsTxFactory getCommunityPollsTF();

  CommunityTopicsTxFactory getCommunityTopicsTF();

  CommunityTopicTxFactory getCommunityTopicTF();

  FriendTxFactory getFriendTF();

  PhotosTxFactory getPhotosTF();

  ProfileTxFactory getProfileTF();

  ScrapsRestTxFactory getScrapsRestTF();

  CountersRestTxFactory getCountersRestTF();

  NotificationSettingsRestTxFactory getNotificationSettingsTF();
}
