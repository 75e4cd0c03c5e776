// Stand-in for the JCEF browser (embedded browser plug-in): only what this plug-in calls.
package org.cef.browser;

public interface CefBrowser {
  String getURL();

  void loadURL(String url);

  void reload();

  void goBack();

  void goForward();
}
