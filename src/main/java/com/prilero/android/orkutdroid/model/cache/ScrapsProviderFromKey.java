/*
 * Blocking scraps fetch that runs through RestProviderFromKey. The key's first
 * whitespace-separated token is a user id, and an optional second token is a paging cursor. The
 * cursor selects between getScrapsOf and getMoreScrapsOf.
 */
package com.prilero.android.orkutdroid.model.cache;

import com.google.orkut.client.api.BatchRESTTransaction;
import com.google.orkut.client.api.ScrapsRestTxFactory;
import com.google.orkut.orkroid.OrkutAdapterFactory;

import java.util.StringTokenizer;

public final class ScrapsProviderFromKey extends
    RestProviderFromKey {

  @Override
  protected final Object syncFetch(String key) throws Exception {
    StringTokenizer st = new StringTokenizer(key);
    String uid = st.nextToken();
    // With no second token the cursor stays null, so the first page is requested. Tokens beyond
    // the second are ignored. An empty key makes the first nextToken throw, which the base class
    // reports as a failure.
    String cursor = null;
    if (st.hasMoreTokens()) {
      cursor = st.nextToken();
    }

    BatchRESTTransaction tx = OrkutAdapterFactory.getOrkutAdapter()
        .newRESTBatch();
    OrkutAdapterFactory.getOrkutAdapter().getScrapsRestTF();
    tx.add(cursor == null ? ScrapsRestTxFactory
        .getScrapsOf(uid) : ScrapsRestTxFactory
        .getMoreScrapsOf(uid, cursor));
    OrkutAdapterFactory.getOrkutAdapter().submitRESTBatch(tx);
    // Returns the batch response once the synchronous submit has finished. The return type is
    // Object because the class extends the raw RestProviderFromKey.
    return tx.getResponse();
  }
}
