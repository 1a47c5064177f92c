/*
 * Builds and decodes one JSON-RPC batch. Callers add transactions, and the adapter calls build to
 * get the POST, sends it, and passes the reply body to setResponse. setResponse fills every
 * transaction with either data or an error, after which the caller reads hasErrors and
 * getTransaction. Both build and setResponse recompute wire ids from the add order, so the list
 * must not change between the two calls.
 */
package com.google.orkut.client.api;

import com.google.orkut.client.transport.HttpRequest;
import com.google.orkut.client.transport.HttpRequestFactory;
import com.google.orkut.client.transport.ServerUrl;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A batch of JSON-RPC calls, sent as one POST whose body is a JSON array of
 * {@code {"method", "id", "params"}} objects. The reply is an array of {@code {"id", "data"}} or
 * {@code {"id", "error"}} objects, matched back to the transactions by id.
 */
public final class BatchTransaction {
  private static final String RPC_URL = "https://orkut.gmodules.com/social/rpc";

  /** Set by the adapter once the batch has been sent. */
  public DefaultOrkutAdapter.HttpResult httpResult;

  private final HttpRequestFactory factory;

  private final Vector<Transaction> transactions = new Vector<Transaction>();

  BatchTransaction(HttpRequestFactory factory) {
    this.factory = factory;
  }

  public void add(Transaction tx) {
    transactions.add(tx);
  }

  /** Returns the transaction added at this position, the same instance. */
  public Transaction getTransaction(int index) {
    return transactions.get(index);
  }

  public boolean hasErrors() {
    for (Transaction tx : transactions) {
      if (tx.hasError()) {
        return true;
      }
    }
    return false;
  }

  /**
   * The id sent for the transaction at this position: its own id, with "#index" added when an
   * earlier transaction of the batch has the same one.
   */
  private String wireId(int index) {
    String id = transactions.get(index).getId();
    // Example: ids "p.g", "f.g" and "p.g" go out as "p.g", "f.g" and "p.g#2". The suffix is the
    // position in the batch, not a count of repeats.
    for (int i = 0; i < index; i++) {
      if (transactions.get(i).getId().equals(id)) {
        return id + "#" + index;
      }
    }
    return id;
  }

  /** Serializes the params now, so changes made after add() are sent. */
  HttpRequest build() {
    JSONArray calls = new JSONArray();
    for (int i = 0; i < transactions.size(); i++) {
      Transaction tx = transactions.get(i);
      JSONObject call = new JSONObject();
      Util.putJsonValue(call, "method", tx.getMethod());
      Util.putJsonValue(call, "id", wireId(i));
      Util.putJsonValue(call, "params", tx.request.getParameters());
      calls.put(call);
    }
    byte[] body;
    try {
      // UTF-8 is a charset every Java platform must support, so this exception is not expected.
      body = calls.toString().getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    return factory.getHttpRequest(body).setMethod("POST")
        .setRequestUrl(ServerUrl.rewrite(RPC_URL))
        .addHeader("Content-Type", "application/json; charset=UTF-8");
  }

  /**
   * Hands each reply's data to its transaction, or marks the transaction with the reply's error.
   * A transaction without a reply is marked too.
   */
  void setResponse(String body) throws JSONException {
    // A body that is not a JSON array throws JSONException before any transaction is touched.
    JSONArray replies = new JSONArray(body);
    for (int i = 0; i < transactions.size(); i++) {
      Transaction tx = transactions.get(i);
      String id = wireId(i);
      JSONObject reply = null;
      // The first reply with a matching id wins, and replies whose id matches no transaction are
      // ignored.
      for (int j = 0; j < replies.length() && reply == null; j++) {
        JSONObject candidate = replies.optJSONObject(j);
        if (candidate != null && id.equals(candidate.optString("id"))) {
          reply = candidate;
        }
      }
      if (reply == null) {
        tx.setError("No reply for " + id);
      } else if (reply.optJSONObject("error") != null) {
        tx.setError(reply.optJSONObject("error"));
      } else {
        JSONObject data = reply.optJSONObject("data");
        // A success reply without a data object still counts as a success, and the transaction
        // receives an empty object.
        tx.setResponseData(data == null ? new JSONObject() : data);
      }
    }
  }
}
