/*
 * Receives a provider's value or failure, each with a cachedData flag that the providers shown
 * here always pass as false.
 */
package com.prilero.android.orkutdroid.model.cache;

public interface Callback<T> {
	public void onSuccess(T t, boolean cachedData);
	public void onFailure(Throwable e, boolean cachedData);
}
