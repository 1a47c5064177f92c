package com.google.orkut.client.transport;

import java.util.Collection;

/**
 * The parts of an HTTP request that a batch builds and the adapter sends.
 */
public interface HttpRequest {

  /**
   * A name/value pair of the request.
   */
  class Parameter {
    private final String key;
    private final String value;

    public Parameter(String key, String value) {
      this.key = key;
      this.value = value;
    }

    public final String getKey() {
      return key;
    }

    public final String getValue() {
      return value;
    }
  }

  /**
   * An HTTP header of the request.
   */
  class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
      this.name = name;
      this.value = value;
    }

    public final String getName() {
      return name;
    }

    public final String getValue() {
      return value;
    }
  }

  HttpRequest addHeader(String name, String value);

  Collection<Header> getHeaders();

  String getMethod();

  Collection<Parameter> getParameters();

  byte[] getRequestBody();

  String getRequestUrl();

  HttpRequest setMethod(String method);

  HttpRequest setRequestUrl(String url);
}
