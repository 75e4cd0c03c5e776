// Stand-in for the JCEF load handler adapter: only what this plug-in overrides.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public abstract class CefLoadHandlerAdapter implements CefLoadHandler {
  @Override
  public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType) {
  }
}
