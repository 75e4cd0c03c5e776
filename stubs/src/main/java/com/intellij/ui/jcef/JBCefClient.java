// Stand-in for the IDE host's JBCefClient: a client of the embedded browser engine.
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;

public class JBCefClient implements Disposable {
  private final java.util.List<org.cef.handler.CefLoadHandler> myLoadHandlers = new java.util.ArrayList<>();

  /** Kept; the stand-in browser loads nothing, so no handler is called. */
  public JBCefClient addLoadHandler(org.cef.handler.CefLoadHandler handler, org.cef.browser.CefBrowser browser) {
    myLoadHandlers.add(handler);
    return this;
  }

  /** Drops the kept handlers. */
  @Override
  public void dispose() {
    myLoadHandlers.clear();
  }
}
