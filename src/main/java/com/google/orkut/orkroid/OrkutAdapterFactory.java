/*
 * Lazily creates one DefaultOrkutAdapter and returns that same instance on every call. The method
 * is synchronized so that two concurrent first calls cannot build two adapters.
 */
package com.google.orkut.orkroid;

import com.google.orkut.client.api.DefaultOrkutAdapter;
import com.google.orkut.client.api.OrkutAdapter;

public final class OrkutAdapterFactory {
	private static OrkutAdapter orkad = null;

	public static synchronized OrkutAdapter getOrkutAdapter() {
		if (orkad == null) {
			orkad = new DefaultOrkutAdapter();
		}
		return orkad;
	}

}
