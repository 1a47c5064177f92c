/*
 * Fetches the value for a string key and reports it through a Callback.
 */
package com.prilero.android.orkutdroid.model.cache;

public interface ProviderFromKey<T> {
	void provide(String key, Callback<T> handler);
}
