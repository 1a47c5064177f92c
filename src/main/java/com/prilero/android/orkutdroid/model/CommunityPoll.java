/*
 * Parses a community poll from JSON into question text, vote counts, state flags, an optional
 * image and author, the user's voted options, and a list of CommunityPollOptions. Scalars are read
 * with opt methods, so absent keys give 0, false or an empty string rather than an exception. The
 * derived flags hasQuestionImage and hasDescription are computed once in the constructor and read
 * back by getters. The two lists are created before their loops and returned as the same
 * instances, so changes a caller makes show up in the poll.
 */
package com.prilero.android.orkutdroid.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommunityPoll {


    private String id;
    private String question;
    private String description;
    private int totalNumberOfVotes;
    private int commId;
    private String creationTime;
    private String endingTime;
    private String lastUpdate;
    private boolean isClosed;
    private boolean isOpenForVoting;
    private boolean isRestricted;
    private boolean isSpam;
    private boolean isUsersVotePublic;
    private boolean isVotingAllowedForNonMembers;
    private boolean isMultipleAnswers;
    private boolean hasVoted;
    private String questionImageUrl;
    private boolean hasQuestionImage;
    private boolean hasDescription;

    private ActivityPerson author;
    private ArrayList<Integer> votedOptions;
    private ArrayList<CommunityPollOptions> options;

    /**
    *  Constructor
    * @param pollJson The Json object used to initialize the Object CommunityPoll
    */
   public CommunityPoll(JSONObject pollJson) {
       try {

           // optString, optInt and optBoolean do not throw. An exception in this block therefore
           // comes from the getInt and getJSONObject calls in the list loops or from a nested
           // constructor.
           this.id = pollJson.optString("id");
           this.question = pollJson.optString("question");
           this.description = pollJson.optString("description");
           this.totalNumberOfVotes = pollJson.optInt("totalNumberOfVotes");
           this.commId = pollJson.optInt("commId");
           this.creationTime = pollJson.optString("creationTime");
           this.endingTime = pollJson.optString("endingTime");
           this.lastUpdate = pollJson.optString("lastUpdate");
           this.isClosed = pollJson.optBoolean("isClosed");
           this.isOpenForVoting = pollJson.optBoolean("isOpenForVoting");
           this.isRestricted = pollJson.optBoolean("isRestricted");
           this.isSpam = pollJson.optBoolean("isSpam");
           this.isUsersVotePublic = pollJson.optBoolean("isUsersVotePublic");
           this.isVotingAllowedForNonMembers = pollJson.optBoolean("isVotingAllowedForNonMembers");
           this.isMultipleAnswers = pollJson.optBoolean("isMultipleAnswers");
           this.hasVoted= pollJson.optBoolean("hasVoted");

           JSONObject imageObj = pollJson.optJSONObject("image");
           // When "image" is absent, questionImageUrl stays null. When it exists without "url",
           // optString gives an empty string. Either way, hasQuestionImage becomes false.
           if(pollJson.optJSONObject("image")!=null)
           this.questionImageUrl = imageObj.optString("url");
           this.hasQuestionImage = !(questionImageUrl == null || questionImageUrl.contentEquals(""));

           // description comes from optString, so it is not null here, and an absent key and an
           // empty value both make hasDescription false.
           this.hasDescription = !(description == null || description.contentEquals(""));

           // Initializes author object
           JSONObject authorObj = pollJson.optJSONObject("author");
           if (authorObj != null) {
               this.author = new ActivityPerson(authorObj);
           }


           /// Initializes votedOptions list ///
           votedOptions = new ArrayList<Integer>();
           // The list is created before the null check, so getVotedOptions returns an empty list,
           // not null, when the key is missing; [0, 2] yields the values 0 and 2.
           JSONArray votedOptionsJson = pollJson.optJSONArray("votedOptions");
           if (votedOptionsJson != null) {
               for (int i = 0; i < votedOptionsJson.length(); i++) {
                   // getInt also converts numeric strings such as "3" and throws for other values.
                   // A throw abandons this loop and leaves options null.
                   votedOptions.add(votedOptionsJson.getInt(i));
               }
           }

           /// Initializes options list ///
           options = new ArrayList<CommunityPollOptions>();
           JSONArray optionsJson = pollJson.optJSONArray("options");
           if (optionsJson != null) {
               for (int i = 0; i < optionsJson.length(); i++) {
                   // An element that is not an object throws here. Options already added stay in
                   // the list, and the rest are skipped.
                   options.add(new CommunityPollOptions(optionsJson.getJSONObject(i)));
               }
           }
       } catch (JSONException j) {
           j.printStackTrace();
       }
   }

    /**
     * @return the id
     */
    public final String getId() {
        return id;
    }

    /**
     * @return the question
     */
    public final String getQuestion() {
        return question;
    }

    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * @return the lastUpdate
     */
    public final String getLastUpdate() {
        return lastUpdate;
    }

    /**
     * @return the ActivityPerson author
     */
    public final ActivityPerson getAuthor() {
        return author;
    }

    /**
     * @return total number of votes
     */
    public final int getTotalNumberOfVotes() {
        return totalNumberOfVotes;
    }

    /**
     * @return ability to have multiple answers
     */
    public final boolean isMultipleAnswers() {
        return isMultipleAnswers;
    }

    /**
     * @return if question has an image
     */
    public final boolean hasQuestionImage() {
        return hasQuestionImage;
    }

    /**
     * @return if user has voted in this poll
     */
    public final boolean hasVoted() {
        return hasVoted;
    }

    /**
     * @return array list of the votedOptions
     */
    public final ArrayList<Integer> getVotedOptions() {
        return votedOptions;
    }

    /**
     * @return array list of the options
     */
    public final ArrayList<CommunityPollOptions> getOptions() {
        return options;
    }

    /**
     * @return whether poll is closed
     */
    public final boolean isClosed() {
        return isClosed;
    }

    /**
     * @return whether or not users who voted are public
     */
    public final boolean isUsersVotePublic() {
        return isUsersVotePublic;
    }

    /**
     * @return the question image url
     */
    public final String getQuestionImageUrl() {
        return questionImageUrl;
    }

    /**
     * @return if poll has a description
     */
    public final boolean hasDescription() {
        return hasDescription;
    }

    /**
     * @return the creationTime
     */
    public final String getCreationTime() {
        return creationTime;
    }
}
