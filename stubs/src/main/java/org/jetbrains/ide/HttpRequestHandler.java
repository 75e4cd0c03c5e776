// Stand-in for the IDE host's HttpRequestHandler: a handler of requests to the built-in web server
// (com.intellij.httpRequestHandler), given the request's method, path and body.
package org.jetbrains.ide;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.io.IOException;
import java.io.InputStream;

public abstract class HttpRequestHandler {
  public static final ExtensionPointName<HttpRequestHandler> EP_NAME = new ExtensionPointName<>("com.intellij.httpRequestHandler");

  public boolean isSupported(String method, String path) {
    return true;
  }

  /** True when the request was handled. */
  public abstract boolean process(String path, InputStream body) throws IOException;
}
