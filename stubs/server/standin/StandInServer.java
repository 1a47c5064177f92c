/*
 * Stand-in for the social network's servers, which can't be had: its REST API (/orkut/v2/...), its JSON-RPC
 * endpoint (/social/rpc), the Google token exchange (/oauth2/v2/IssueToken) and the image host, on
 * 127.0.0.1. The app reaches it through the setting orkut.server. State lives in memory, loaded from
 * data.json (images beside it); POST /standin/reset reloads it and GET /standin/state shows it (for tests).
 * Run by hand: java -cp <test classes>:<android-all jar> standin.StandInServer [port] [data.json]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class StandInServer {
  private final Store store;
  private int issued;

  private StandInServer(HttpServer http, File dataFile) throws Exception {
    this.store = new Store(dataFile, "http://127.0.0.1:" + http.getAddress().getPort());
  }

  /** Starts the server on 127.0.0.1 at the given port (0: a free one). */
  public static StandInServer start(File dataFile, int port) throws Exception {
    // Plain HTTP on loopback only; the real endpoints are HTTPS hosts.
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    final StandInServer server = new StandInServer(http, dataFile);
    http.createContext("/", exchange -> server.handle(exchange));
    http.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "standin");
      t.setDaemon(true);
      return t;
    }));
    http.start();
    return server;
  }

  /** Scheme, host and port, e.g. http://127.0.0.1:41234: the value of the setting orkut.server. */
  public String url() {
    return store.base;
  }

  public static void main(String[] args) throws Exception {
    StandInServer server = start(new File(args.length > 1 ? args[1] : "stubs/server/standin/data.json"),
        args.length > 0 ? Integer.parseInt(args[0]) : 0);
    System.out.println("orkut.server=" + server.url());
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    int code = 200;
    String reply;
    try {
      synchronized (store) {
        if (path.startsWith("/img/")) {
          String name = path.substring(path.lastIndexOf('/') + 1);
          File file = new File(store.dataFile.getParentFile(), name);
          byte[] bytes = store.uploads.containsKey(name) ? store.uploads.get(name)
              : file.isFile() && name.matches("[\\w.-]+") ? Files.readAllBytes(file.toPath()) : null;
          if (bytes == null) {
            throw Store.fail(404, "no image " + name);
          }
          send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
          return;
        }
        reply = answer(ex, path, q, body).toString();
      }
    } catch (Store.Status e) {
      code = e.code;
      reply = error(e.code, e.getMessage()).toString();
    } catch (Exception e) {
      e.printStackTrace();
      code = 400;
      reply = error(400, String.valueOf(e)).toString();
    }
    send(ex, code, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
  }

  private Object answer(HttpExchange ex, String path, Map<String, String> q, String body) throws Exception {
    String verb = ex.getRequestMethod();
    if (path.equals("/oauth2/v2/IssueToken")) {
      String auth = ex.getRequestHeaders().getFirst("Authorization");
      for (JSONObject a : Store.list(store.db, "accounts")) {
        if (("Bearer " + a.getString("token")).equals(auth)) {
          String token = "at" + (++issued);
          store.issued.put(token, a.getString("email"));
          return Store.obj("token", token);
        }
      }
      throw Store.fail(401, "unknown account token");
    } else if (path.equals("/standin/reset") && verb.equals("POST")) {
      store.load();
      return new JSONObject();
    } else if (path.equals("/standin/state")) {
      return store.db;
    }
    // The token is read only from the access_token query parameter; Google APIs also take it from
    // an Authorization: Bearer header.
    String email = store.issued.get(q.get("access_token"));
    if (email == null) {
      throw Store.fail(401, "unknown access token");
    }
    JSONObject me = store.person(store.account(email).optString("person"));
    if (me == null) {
      throw Store.fail(404, "this account has no profile");
    }
    if (path.equals("/social/rpc") && verb.equals("POST")) {
      return new Rpc(store, me).answer(body);
    } else if (path.startsWith("/orkut/v2/")) {
      return new Rest(store, verb, path.substring("/orkut/v2/".length()), q, body, me).answer();
    }
    throw Store.fail(404, "no such call");
  }

  /**
   * Google's error bodies also carry an errors list with domain and reason; here there are only
   * code and message.
   */
  private static JSONObject error(int code, String message) {
    try {
      return Store.obj("error", Store.obj("code", code, "message", message));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    OutputStream out = ex.getResponseBody();
    out.write(bytes);
    out.close();
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<String, String>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return q;
  }
}
