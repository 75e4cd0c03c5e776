// Stand-in for the IDE host's BuiltInServerManager: the built-in web server, a JDK HTTP server on the loopback
// address started on first use (daemon threads), which hands each request to the registered HttpRequestHandlers.
package org.jetbrains.ide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class BuiltInServerManager {
  private static final BuiltInServerManager INSTANCE = new BuiltInServerManager();
  private HttpServer myServer;

  public static BuiltInServerManager getInstance() {
    return INSTANCE;
  }

  /** The server's port, or -1 when it cannot listen. */
  public synchronized int getPort() {
    if (myServer == null) {
      try {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
          Thread thread = new Thread(runnable, "built-in server");
          thread.setDaemon(true);
          return thread;
        }));
        Thread starter = new Thread(server::start);   // the dispatcher thread takes its daemon flag from here
        starter.setDaemon(true);
        starter.start();
        starter.join();
        myServer = server;
      }
      catch (IOException | InterruptedException e) {
        return -1;
      }
    }
    return myServer.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    int status = 404;
    try {
      for (HttpRequestHandler handler : HttpRequestHandler.EP_NAME.getExtensionList()) {
        if (handler.isSupported(exchange.getRequestMethod(), path) && handler.process(path, exchange.getRequestBody())) {
          status = 200;
          break;
        }
      }
    }
    catch (RuntimeException e) {
      status = 500;
    }
    // Each reply has no body, only status 200, 404 or 500; the host's handlers write their own
    // responses.
    exchange.sendResponseHeaders(status, -1);
    exchange.close();
  }
}
