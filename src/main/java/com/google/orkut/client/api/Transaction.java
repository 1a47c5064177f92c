package com.google.orkut.client.api;

import org.json.me.JSONObject;

/**
 * One JSON-RPC call of a {@link BatchTransaction}: a method, an id that matches the reply back,
 * and the params in {@link #request}.
 */
public abstract class Transaction {
  protected final RpcRequest request = new RpcRequest();

  private final String id;

  private final String method;

  /**
   * The reply's error object, or a message when no reply came; null while there is no error.
   */
  private Object error;

  Transaction(String id, String method) {
    this.id = id;
    this.method = method;
  }

  /**
   * Receives the "data" of the matching reply. Transactions that read nothing back keep this
   * no-op.
   */
  protected void setResponseData(JSONObject data) {
  }

  public boolean hasError() {
    return error != null;
  }

  public Object getError() {
    return error;
  }

  final void setError(Object error) {
    this.error = error;
  }

  final String getId() {
    return id;
  }

  final String getMethod() {
    return method;
  }
}
