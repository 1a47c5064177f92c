package com.google.orkut.client.api;

/**
 * One REST call: a URL and an HTTP verb (GET, POST, PUT or DELETE).
 */
public abstract class RESTTransaction {
  private final String url;

  private final String verb;

  RESTTransaction(String url, String verb) {
    this.url = url;
    this.verb = verb;
  }

  final String getUrl() {
    return url;
  }

  final String getVerb() {
    return verb;
  }
}
