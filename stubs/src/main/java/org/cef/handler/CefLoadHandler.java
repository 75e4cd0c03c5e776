// Stand-in for the JCEF load handler: only what this plug-in overrides.
package org.cef.handler;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.network.CefRequest;

public interface CefLoadHandler {
  void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transitionType);
}
