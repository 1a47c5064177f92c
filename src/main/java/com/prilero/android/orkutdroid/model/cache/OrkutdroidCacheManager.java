/*
 * Keeps one ModelCache per kind of model data, such as activities, albums, friends, photos,
 * profile, scraps, counters, birthdays, comments and several community views. Each ModelCache is
 * paired with the provider that fetches its data and a name string. All nineteen caches are
 * static, so they are shared by everything in the process. They are built together the first time
 * any getter finds its own field null. deleteAll goes through the same getters, so it builds the
 * caches first if needed and then calls deleteCache on each.
 */
package com.prilero.android.orkutdroid.model.cache;

import android.app.Activity;

import com.google.orkut.client.api.Album;
import com.google.orkut.client.api.OrkutPerson;
import com.google.orkut.client.api.Photo;
import com.prilero.android.orkutdroid.model.BirthdayPerson;
import com.prilero.android.orkutdroid.model.Counters;
import com.prilero.android.orkutdroid.model.ScrapReply;

import java.util.List;

public final class OrkutdroidCacheManager {
  /**
   * Every field stays null until startUp runs. The getters test that null to decide whether to
   * build, so none of these fields should be set elsewhere.
   */
  private static ModelCache<String> activitiesCache;
  private static ModelCache<List<Album>> albumsCache;
  private static ModelCache<String> badgesCache;
  private static ModelCache<List<OrkutPerson>> friendsCache;
  private static ModelCache<List<Photo>> photosCache;
  /**
   * The profile cache holds one OrkutPerson per entry rather than a list, unlike the friends and
   * photos caches.
   */
  private static ModelCache<OrkutPerson> profileCache;
  private static ModelCache<String> scrapsCache;
  private static ModelCache<Counters> countersCache;
  private static ModelCache<List<BirthdayPerson>> birthdaysCache;
  private static ModelCache<List<ScrapReply>> commentsCache;
  /**
   * All community caches, like activities, badges and scraps, store their values as String.
   */
  private static ModelCache<String> communitiesCache;
  private static ModelCache<String> communityCache;
  private static ModelCache<String> communityPollsCache;
  private static ModelCache<String> communityPollVoteCache;
  private static ModelCache<String> communityTopicCache;
  private static ModelCache<String> communityTopicsCache;
  private static ModelCache<String> communityMembershipCache;
  private static ModelCache<String> communityMembersCache;
  private static ModelCache<String> communityMessagesCache;

  // TODO: all the cache managers are identical here. Extract them out in a
  // single method
  public static ModelCache<String> getActivitiesCache() {
    // A null field means startUp has not run yet. One call fills this field and the eighteen
    // others, so every later getter call skips it and returns the same instance.
    if (activitiesCache == null) {
      startUp();
    }
    return activitiesCache;
  }

  public static ModelCache<List<Album>> getAlbumsCache() {
    // Same lazy check as the other getters: whichever getter is called first in the process pays
    // the cost of building every cache, not just its own.
    if (albumsCache == null) {
      startUp();
    }
    return albumsCache;
  }

  public static ModelCache<String> getBadgesCache() {
    if (badgesCache == null) {
      startUp();
    }
    return badgesCache;
  }

  public static ModelCache<List<OrkutPerson>> getFriendsCache() {
    if (friendsCache == null) {
      startUp();
    }
    return friendsCache;
  }

  public static ModelCache<List<Photo>> getPhotosCache() {
    if (photosCache == null) {
      startUp();
    }
    return photosCache;
  }

  public static ModelCache<OrkutPerson> getProfileCache() {
    if (profileCache == null) {
      startUp();
    }
    return profileCache;
  }

  public static ModelCache<String> getScrapsCache() {
    if (scrapsCache == null) {
      startUp();
    }
    return scrapsCache;
  }

  public static ModelCache<Counters> getCountersCache() {
    // Counters is cached as a single object per entry. The getter follows the same null test, so
    // asking for counters first also creates the photo, scrap and community caches.
    if (countersCache == null) {
      startUp();
    }
    return countersCache;
  }

  public static ModelCache<List<BirthdayPerson>> getBirthdaysCache() {
    if (birthdaysCache == null) {
      startUp();
    }
    return birthdaysCache;
  }

  public static ModelCache<List<ScrapReply>> getCommentsCache() {
    if (commentsCache == null) {
      startUp();
    }
    return commentsCache;
  }

  public static ModelCache<String> getCommunitiesCache() {
    if (communitiesCache == null) {
      startUp();
    }
    return communitiesCache;
  }

  public static ModelCache<String> getCommunityCache() {
    // Do not confuse this with getCommunitiesCache: the two are separate ModelCache instances with
    // different providers and names.
    if (communityCache == null) {
      startUp();
    }
    return communityCache;
  }

  public static ModelCache<String> getCommunityPollsCache() {
    if (communityPollsCache == null) {
      startUp();
    }
    return communityPollsCache;
  }

  public static ModelCache<String> getCommunityPollVoteCache() {
    if (communityPollVoteCache == null) {
      startUp();
    }
    return communityPollVoteCache;
  }

  public static ModelCache<String> getCommunityTopicCache() {
    if (communityTopicCache == null) {
      startUp();
    }
    return communityTopicCache;
  }

  public static ModelCache<String> getCommunityTopicsCache() {
    if (communityTopicsCache == null) {
      startUp();
    }
    return communityTopicsCache;
  }

  public static ModelCache<String> getCommunityMembershipCache() {
    if (communityMembershipCache == null) {
      startUp();
    }
    return communityMembershipCache;
  }

  public static ModelCache<String> getCommunityMembersCache() {
    if (communityMembersCache == null) {
      startUp();
    }
    return communityMembersCache;
  }

  public static ModelCache<String> getCommunityMessagesCache() {
    // This is the last getter and has the same rule: the returned cache is never null once startUp
    // has finished without throwing.
    if (communityMessagesCache == null) {
      startUp();
    }
    return communityMessagesCache;
  }

  /**
   * startUp assigns all nineteen fields in one pass, giving each ModelCache its provider and a
   * distinct name. It overwrites whatever is already there, so any extra call would swap the
   * caches in use for new instances. The getters call it only while their own field is null. If
   * one constructor throws partway through, the earlier fields are set and the later ones stay
   * null, and the next getter for a null field runs startUp again and rebuilds everything.
   */
  private static void startUp() {
    activitiesCache = new ModelCache<String>(new ActivitiesProviderFromKey(),
        "activities_cache");
    albumsCache = new ModelCache<List<Album>>(new AlbumsProviderFromKey(),
        "albums_cache");
    badgesCache = new ModelCache<String>(new BadgesProviderFromKey(),
        "badges_cache");
    friendsCache = new ModelCache<List<OrkutPerson>>(
        new FriendsListProviderFromKey(), "friends_cache");
    photosCache = new ModelCache<List<Photo>>(new PhotosProviderFromKey(),
        "photos_cache");
    // The provider here yields an OrkutPerson, matching the single-person type of profileCache.
    profileCache = new ModelCache<OrkutPerson>(new OrkutPersonProviderFromKey(), 
        "profile_cache");
    scrapsCache = new ModelCache<String>(new ScrapsProviderFromKey(),
        "scraps_cache");
    countersCache = new ModelCache<Counters>(new CountersProviderFromKey(),
        "counters_cache");
    birthdaysCache = new ModelCache<List<BirthdayPerson>>(
        new BirthdaysProviderFromKey(), "birthdays_cache");
    commentsCache = new ModelCache<List<ScrapReply>>(
        new CommentsProviderFromKey(), "comments_cache");
    communitiesCache = new ModelCache<String>(new CommunitiesProviderFromKey(),
        "communities_cache");
    communityCache = new ModelCache<String>(new CommunityProviderFromKey(),
        "community_cache");
    communityPollsCache = new ModelCache<String>(
        new CommunityPollsProviderFromKey(), "community_polls_cache");
    communityPollVoteCache = new ModelCache<String>(
        new CommunityPollVoteProviderFromKey(), "community_poll_vote_cache");
    communityTopicCache = new ModelCache<String>(
        new CommunityTopicProviderFromKey(), "community_topic_cache");
    communityTopicsCache = new ModelCache<String>(
        new CommunityTopicsProviderFromKey(), "community_topics_cache");
    communityMembershipCache = new ModelCache<String>(
        new CommunityMembershipProviderFromKey(), "community_membership_cache");
    communityMembersCache = new ModelCache<String>(
        new CommunityMembersProviderFromKey(), "community_members_cache");
    communityMessagesCache = new ModelCache<String>(
        new CommunityMessagesProviderFromKey(), "community_messages_cache");
  }

  /**
   * deleteAll calls deleteCache on all nineteen caches. It goes through the getters rather than
   * the fields, so a cache that was never built is created first instead of causing a
   * NullPointerException. What deleteCache clears is up to ModelCache.
   */
  public static void deleteAll(Activity activity) {
    // TODO: abstract out into a common function: run delete on each of the
    // caches. no need to write this over and over again
    getActivitiesCache().deleteCache();
    getAlbumsCache().deleteCache();
    getBadgesCache().deleteCache();
    getFriendsCache().deleteCache();
    getPhotosCache().deleteCache();
    getProfileCache().deleteCache();
    getScrapsCache().deleteCache();
    getCountersCache().deleteCache();
    getBirthdaysCache().deleteCache();
    getCommentsCache().deleteCache();
    getCommunitiesCache().deleteCache();
    getCommunityCache().deleteCache();
    getCommunityPollVoteCache().deleteCache();
    getCommunityPollsCache().deleteCache();
    getCommunityTopicCache().deleteCache();
    getCommunityTopicsCache().deleteCache();
    getCommunityMembershipCache().deleteCache();
    getCommunityMembersCache().deleteCache();
    getCommunityMessagesCache().deleteCache();
  }
}
