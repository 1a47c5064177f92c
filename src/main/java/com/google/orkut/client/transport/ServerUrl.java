package com.google.orkut.client.transport;

/**
 * Points requests at another server. When the system property {@code orkut.server} is set (for
 * example {@code http://127.0.0.1:8080}), it replaces scheme and host of a URL, keeping path and
 * query; unset, URLs stay as they are.
 */
public final class ServerUrl {

  private ServerUrl() {
  }

  public static String rewrite(String url) {
    String server = System.getProperty("orkut.server");
    if (server == null || server.length() == 0) {
      return url;
    }
    return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
  }
}
