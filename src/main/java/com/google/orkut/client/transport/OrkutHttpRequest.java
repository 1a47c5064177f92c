/*
 * Holds a request body, the lists of headers and parameters, and the method and URL. These are
 * filled through chaining setters and read back through getters.
 */
package com.google.orkut.client.transport;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds the parts of an HTTP request.
 *
 */
public final class OrkutHttpRequest implements HttpRequest {

  private final byte[] body;
  private final ArrayList<Parameter> params;
  private final ArrayList<Header> headers;
  private String method;
  private String requestUrl;

  /**
   * The body array is stored as given, without a copy. Method and URL stay null until their
   * setters are called.
   */
  public OrkutHttpRequest(byte[] requestBody) {
    body = requestBody;
    params = new ArrayList<Parameter>();
    headers = new ArrayList<Header>();
  }

  /**
   * A repeated name is kept as a separate entry, in insertion order.
   */
  public final HttpRequest addHeader(String name, String value){
    headers.add(new Header(name, value));
    return this;
  }

  public final HttpRequest addParam(String name, String value) {
    params.add(new Parameter(name, value));
    return this;
  }

  /**
   * The getters return the live lists, so a change made through them changes this request.
   */
  public final Collection<Header> getHeaders() {
    return headers;
  }

  public final String getMethod() {
    return method;
  }

  public final Collection<Parameter> getParameters() {
    return params;
  }

  public final byte[] getRequestBody() {
    return body;
  }
  
  public final String getRequestUrl() {
    return requestUrl;
  }

  public final HttpRequest setMethod(String method) {
    this.method = method;
    return this;
  }

  public final HttpRequest setRequestUrl(String url) {
    requestUrl = url;
    return this;
  }
}
