/*
 * Holds a single REST call and its outcome. add stores the transaction, and a second add replaces
 * the first. build turns the transaction into an HttpRequest, and the adapter then calls either
 * setResponse or setException. getResponse finally hands the caller the body or rethrows the
 * failure.
 */
package com.google.orkut.client.api;

import com.google.orkut.client.transport.HttpRequest;
import com.google.orkut.client.transport.HttpRequestFactory;
import com.google.orkut.client.transport.ServerUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Sends one {@link RESTTransaction}. The body of a POST or PUT is the "content" entry of the
 * params; the adapter leaves the reply body or the failure here.
 */
public final class BatchRESTTransaction {
  private final HttpRequestFactory factory;

  private RESTTransaction transaction;

  private List<Map.Entry<String, String>> params = new ArrayList<Map.Entry<String, String>>();

  private String response;

  private Exception exception;

  BatchRESTTransaction(HttpRequestFactory factory) {
    this.factory = factory;
  }

  public void add(RESTTransaction tx) {
    transaction = tx;
  }

  public void setParams(List<Map.Entry<String, String>> params) {
    this.params = params;
  }

  /** Never null: empty until setParams is called. */
  public List<Map.Entry<String, String>> getParams() {
    return params;
  }

  HttpRequest build() {
    // Requires add to have been called first. The verb comes from the transaction, and its URL is
    // passed through ServerUrl.rewrite before use.
    return factory.getHttpRequest(new byte[0]).setMethod(transaction.getVerb())
        .setRequestUrl(ServerUrl.rewrite(transaction.getUrl()));
  }

  void setResponse(String response) {
    this.response = response;
  }

  /** A failure of the background task is kept as the exception that caused it. */
  void setException(Exception e) {
    // Example: a task that threw an IOException arrives as an ExecutionException whose cause is
    // that IOException, and the IOException is what getResponse rethrows. A cause that is an Error
    // is not unwrapped.
    if (e instanceof ExecutionException && e.getCause() instanceof Exception) {
      e = (Exception) e.getCause();
    }
    exception = e;
  }

  /**
   * Returns the reply body, or throws the recorded failure (for an HTTP error, an
   * OAuthProblemException carrying the status).
   */
  public String getResponse() throws Exception {
    if (exception != null) {
      throw exception;
    }
    return response;
  }
}
