/*
 * Serializable holder for five int tallies: friends, birthdays, scraps, photos and pending
 * friends. Values are stored exactly as set, with no checks, so negatives are kept.
 */
package com.prilero.android.orkutdroid.model;

import java.io.Serializable;

public final class Counters implements Serializable {
	
	/**
	 * Package-private, so code in this package may write them directly, bypassing the setters;
	 * each starts at zero.
	 */
	int friends, birthdays, scraps, photos, pendingFriends;

	public final int getFriends() {
		return friends;
	}

	public final void setFriends(int friends) {
		this.friends = friends;
	}

	public final int getScraps() {
		return scraps;
	}

	public final void setScraps(int scraps) {
		this.scraps = scraps;
	}

	public final int getPhotos() {
		return photos;
	}

	public final void setPhotos(int photos) {
		this.photos = photos;
	}

	public final int getBirthdays() {
		return birthdays;
	}

	public final void setBirthdays(int birthdays) {
		this.birthdays = birthdays;
	}

	public final int getPendingFriends() {
		return pendingFriends;
	}

	public final void setPendingFriends(int pendingFriends) {
		this.pendingFriends = pendingFriends;
	}
	
	
}
