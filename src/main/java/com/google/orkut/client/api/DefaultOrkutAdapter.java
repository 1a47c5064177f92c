/*
 * Sends request batches over HTTP with Apache HttpClient and hands out a new transaction factory
 * from each getter. submitBatch POSTs a batch body on the calling thread and stores an HttpResult
 * on the batch. submitRESTBatch runs one REST request on an AsyncTask worker and waits for it,
 * storing the response or exception on the batch. Both add an OAuth2 access token as a query
 * parameter. On HTTP 401 they fetch a fresh token and retry once.
 */
package com.google.orkut.client.api;

import android.os.AsyncTask;
import android.os.Looper;

import com.google.orkut.client.transport.HttpRequest;
import com.google.orkut.client.transport.OrkutHttpRequestFactory;
import com.prilero.android.orkutdroid.utility.AuthManager;
import com.prilero.android.orkutdroid.utility.Utilities;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.oauth.OAuthProblemException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Default implementation of the {@link OrkutAdapter}.
 */
public final class DefaultOrkutAdapter implements OrkutAdapter {

  /**
   * Outcome of one submitBatch call: success is true only for a 2xx final status, e holds either
   * the thrown exception or an OAuthProblemException with the status, and retryConnection is set
   * false once a response arrives.
   */
  public static final class HttpResult {
    public boolean success;
    public boolean retryConnection;
    public Exception e;
  }

  /**
   * Any failure creating the request factory is rethrown as the unchecked OrkutAdapterException,
   * keeping the cause.
   */
  @Override
  public BatchTransaction newBatch() {
    try {
      return new BatchTransaction(new OrkutHttpRequestFactory());
    } catch (Exception e) {
      throw new OrkutAdapterException("OrkutAdapter: error creating batch transaction.", e);
    }
  }

  /**
   * Same pattern as newBatch, for REST batches.
   */
  @Override
  public BatchRESTTransaction newRESTBatch() {
    try {
      return new BatchRESTTransaction(new OrkutHttpRequestFactory());
    } catch (Exception e) {
      throw new OrkutAdapterException("OrkutAdapter: error creating batch transaction.", e);
    }
  }

  /**
   * Blocks for the whole round trip, so it throws IllegalStateException when the current thread's
   * looper is the app's main looper; a thread with no looper passes the check.
   */
  @Override
  public void submitBatch(BatchTransaction rpc) {
    Looper looper = Looper.myLooper();
    if (looper != null && looper == Utilities.getAppContext().getMainLooper()) {
      throw new IllegalStateException("Calling this from your main thread can lead to deadlock.");
    }

    // Declared outside the try so the finally block can attach it to rpc on every path.
    HttpResult httpResult = null;
    try {
      httpResult = new HttpResult();
      HttpRequest request = rpc.build();

      // Add the auth token to the request URL
      String serverUrl = buildAuthTokenForUrl(request.getRequestUrl(), AuthManager
          .getOAuth2Token(false, Utilities.getAppContext()));

      // Request Type
      HttpPost httpPost = new HttpPost(serverUrl);

      // Request Content
      byte[] requestBody = request.getRequestBody();
      ByteArrayEntity entity = new ByteArrayEntity(requestBody);
      httpPost.setEntity(entity);

      // Gather up the request parameters
      HttpParams httpParams = httpPost.getParams();
      // Batch parameters become HttpClient parameters on the POST, not query or body fields.
      for (Iterator<HttpRequest.Parameter> iterator = request.getParameters().iterator();
          iterator.hasNext();) {
        HttpRequest.Parameter parameter = iterator.next();
        httpParams.setParameter(parameter.getKey(), parameter.getValue());
      }

      // Gather up the request headers
      Iterator<HttpRequest.Header> iterator = request.getHeaders().iterator();
      while (iterator.hasNext()) {
        HttpRequest.Header header = iterator.next();
        httpPost.setHeader(header.getName(), header.getValue());
      }

      // Send the request.
      DefaultHttpClient client = new DefaultHttpClient();
      // Both timeouts are in milliseconds: 2000 to connect, 20000 waiting for data.
      HttpParams myParams = client.getParams();
      HttpConnectionParams.setConnectionTimeout(myParams, CONNECT_TIMEOUT);
      HttpConnectionParams.setSoTimeout(myParams, READ_TIMEOUT);
      HttpResponse response = client.execute(httpPost);

      // On HTTP 401, fetch a fresh token and retry the same call once
      if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
        // The unread reply is consumed first, which frees the client's connection for the retry.
        EntityUtils.consume(response.getEntity());
        // The URL is rebuilt from the original request URL, so the old token is not carried over;
        // a second 401 is not retried and ends as a failure status.
        serverUrl = buildAuthTokenForUrl(request.getRequestUrl(), AuthManager.getOAuth2Token(true,
            Utilities.getAppContext()));
        httpPost.setURI(new URI(serverUrl));
        response = client.execute(httpPost);
        response.getStatusLine().getStatusCode();
      }

      // Reached only once a response has arrived.
      httpResult.retryConnection = false;
      int statusCode = response.getStatusLine().getStatusCode();
      // For example 204 counts as success, while 302 or 500 count as failure.
      httpResult.success = statusCode >= 200 && statusCode < 300;

      // Gather up the response.
      if (httpResult.success) {
        rpc.setResponse(EntityUtils.toString(response.getEntity()));
      } else {
        // A non-2xx reply is recorded as an OAuthProblemException whose "HTTP status" parameter
        // holds the code, such as 403.
        OAuthProblemException e = new OAuthProblemException();
        e.setParameter("HTTP status", statusCode);
        httpResult.e = e;
      }
    } catch (Exception e) {
      // Any exception, from the token fetch, URI parsing or I/O, is recorded here; the return
      // still runs the finally block.
      httpResult.e = e;
      return;
    } finally {
      // Runs on every path, so rpc.httpResult is set and non-null after each call.
      rpc.httpResult = httpResult;
    }
  }

  /**
   * Waits on the task's get(), so the caller blocks until the response or exception is set on rpc;
   * unlike submitBatch, no HttpResult is kept on rpc and failures go through setException.
   */
  @Override
  public void submitRESTBatch(final BatchRESTTransaction rpc) {
    try {
      AsyncTask<Void, Object, Object> task = new AsyncTask<Void, Object, Object>() {
        @Override
        protected Object doInBackground(Void... params) {
          // This check runs on the AsyncTask worker thread, not on the thread that called
          // submitRESTBatch.
          Looper looper = Looper.myLooper();
          if (looper != null && looper == Utilities.getAppContext().getMainLooper()) {
            throw new IllegalStateException(
                "Calling this from your main thread can lead to deadlock.");
          }
          HttpRequest request = rpc.build();
          String method = request.getMethod();
          byte[] data = null;
          // Kept without a token so the 401 retry can attach a fresh one.
          String serverUrl = request.getRequestUrl();
          HttpResult httpResult = null;
          try {
            httpResult = new HttpResult();

            // The auth token is always added to the URL as a query param
            String authTokenAddedUrl = buildAuthTokenForUrl(serverUrl, AuthManager.getOAuth2Token(
                false, Utilities.getAppContext()));

            // For POST or PUT the body is the value of the "content" parameter; if several entries
            // share that key the last wins, and none means no body.
            if (method.contentEquals("POST") || method.contains("PUT")) {
              // The request body is taken from the parameter named 'content'
              for (Map.Entry<String, String> entry : rpc.getParams()) {
                String paramKey = entry.getKey();
                if (paramKey.contentEquals("content")) {
                  String content = entry.getValue();
                  data = content.getBytes();
                }
              }
            }

            HttpRequestBase httpRequest = null;
            // Only GET, POST, PUT and DELETE map to a request; any other verb throws, and the
            // catch below stores that on rpc.
            if (method.contentEquals("GET")) {
              httpRequest = new HttpGet(authTokenAddedUrl);
            } else if (method.contentEquals("POST")) {
              httpRequest = new HttpPost(authTokenAddedUrl);
              // The JSON content type is set for POST and PUT even when there is no body.
              httpRequest.addHeader("Content-Type", "application/json");

              if (data != null)
                ((HttpPost) httpRequest).setEntity(new ByteArrayEntity(data));

            } else if (method.contentEquals("PUT")) {
              httpRequest = new HttpPut(authTokenAddedUrl);
              httpRequest.addHeader("Content-Type", "application/json");

              if (data != null)
                ((HttpPut) httpRequest).setEntity(new ByteArrayEntity(data));
            } else if (method.contentEquals("DELETE")) {
              httpRequest = new HttpDelete(authTokenAddedUrl);
            } else {
              throw new RuntimeException("Invalid HTTP Method: " + method);
            }

            HttpClient httpClient = new DefaultHttpClient();
            // Set connection and read timeouts
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
            HttpResponse response = httpClient.execute(httpRequest);

            // On HTTP 401, fetch a fresh token and retry once
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
              // The unread reply is consumed first, which frees the connection for the retry.
              EntityUtils.consume(response.getEntity());
              // Built from the token-free URL; a second 401 is not retried and is reported as a
              // failure status.
              String modifiedUrl = buildAuthTokenForUrl(serverUrl, AuthManager.getOAuth2Token(true,
                  Utilities.getAppContext()));
              httpRequest.setURI(new URI(modifiedUrl));
              HttpResponse newResponse = httpClient.execute(httpRequest);
              newResponse.getStatusLine().getStatusCode();
              response = newResponse;
            }

            // If we got this far, connection was successful. No need to retry.
            httpResult.retryConnection = false;
            int statusCode = response.getStatusLine().getStatusCode();
            httpResult.success = statusCode >= 200 && statusCode < 300;

            if (httpResult.success) {

              HttpEntity entity = response.getEntity();

              // A successful DELETE always gets the fixed body {"delete":"delete"} in place of the
              // server's reply, so later handling receives a JSON object.
              if (method.contentEquals("DELETE")) {
                rpc.setResponse("{" + "\"delete\":\"delete\"" + "}");

              } else {
                // Some responses have no body; an empty response is set for them
                if (entity != null) {
                  rpc.setResponse(EntityUtils.toString(entity));
                } else {
                  rpc.setResponse("");
                }
              }
            } else {
              // A non-2xx status becomes an OAuthProblemException with the code under "HTTP
              // status", passed to rpc.
              OAuthProblemException e = new OAuthProblemException();
              e.setParameter("HTTP status", statusCode);
              httpResult.e = e;
              rpc.setException(httpResult.e);
            }
          } catch (Exception e) {
            // Covers the invalid-method RuntimeException, token fetch failures and I/O errors.
            rpc.setException(e);
          }

          return null;
        }

      };

      // get() waits for doInBackground and discards its null result; interruption or a failure in
      // the task is set on rpc and printed.
      task.execute().get();
    } catch (InterruptedException e) {
      rpc.setException(e);
      e.printStackTrace();
    } catch (ExecutionException e) {
      rpc.setException(e);
      e.printStackTrace();
    }
  }

  /**
   * Both timeouts are in milliseconds and are unboxed when passed to HttpConnectionParams.
   */
  private static final Integer READ_TIMEOUT = 20000;

  private static final Integer CONNECT_TIMEOUT = 2000;

  /**
   * Appends with '&' if the URL already has a query, else with '?': ".../members" with token abc
   * gives ".../members?access_token=abc", and ".../polls?maxResults=10" gives
   * ".../polls?maxResults=10&access_token=abc".
   */
  private static String buildAuthTokenForUrl(String url, String accessToken) {
    String authTokenQueryParam = "access_token=" + accessToken;
    if (url.contains("?")) {
      return url + "&" + authTokenQueryParam;
    } else {
      return url + "?" + authTokenQueryParam;
    }
  }

  /**
   * This and each getter below return a new factory on every call, with no caching.
   */
  @Override
  public ActivityRestTxFactory getActivityRestTF() {
    return new ActivityRestTxFactory();
  }

  @Override
  public ActivityTxFactory getActivityTF() {
    return new ActivityTxFactory();
  }

  @Override
  public AlbumsTxFactory getAlbumsTF() {
    return new AlbumsTxFactory();
  }

  @Override
  public BadgesRestTxFactory getBadgesRestTF() {
    return new BadgesRestTxFactory();
  }

  @Override
  public CommentsRestTxFactory getCommentsRestTF() {
    return new CommentsRestTxFactory();
  }

  @Override
  public CommentsTxFactory getCommentsTF() {
    return new CommentsTxFactory();
  }

  @Override
  public CommunitiesRestTxFactory getCommunitiesRestTF() {
    return new CommunitiesRestTxFactory();
  }

  @Override
  public CommunityTxFactory getCommunityTF() {
    return new CommunityTxFactory();
  }

  @Override
  public CommunityMembersTxFactory getCommunityMembersTF() {
    return new CommunityMembersTxFactory();
  }

  @Override
  public CommunityMembershipTxFactory getCommunityMembershipTF() {
    return new CommunityMembershipTxFactory();
  }

  @Override
  public CommunityMessagesTxFactory getCommunityMessagesTF() {
    return new CommunityMessagesTxFactory();
  }

  @Override
  public CommunityPollsTxFactory getCommunityPollsTF() {
    return new CommunityPollsTxFactory();
  }

  @Override
  public CommunityTopicsTxFactory getCommunityTopicsTF() {
    return new CommunityTopicsTxFactory();
  }

  @Override
  public CommunityTopicTxFactory getCommunityTopicTF() {
    return new CommunityTopicTxFactory();
  }

  @Override
  public FriendTxFactory getFriendTF() {
    return new FriendTxFactory();
  }

  @Override
  public PhotosTxFactory getPhotosTF() {
    return new PhotosTxFactory();
  }

  @Override
  public ProfileTxFactory getProfileTF() {
    return new ProfileTxFactory();
  }

  @Override
  public ScrapsRestTxFactory getScrapsRestTF() {
    return new ScrapsRestTxFactory();
  }

  @Override
  public CountersRestTxFactory getCountersRestTF() {
    return new CountersRestTxFactory();
  }

  @Override
  public NotificationSettingsRestTxFactory getNotificationSettingsTF() {
    return new NotificationSettingsRestTxFactory();
  }
}
