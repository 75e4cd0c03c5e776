// Stand-in for the IDE host's JBCefBrowserBuilder: the options of an embedded browser.
package com.intellij.ui.jcef;

public class JBCefBrowserBuilder {
  private String myUrl;

  public JBCefBrowserBuilder setUrl(String url) {
    myUrl = url;
    return this;
  }

  private JBCefClient myClient;

  public JBCefBrowserBuilder setClient(JBCefClient client) {
    myClient = client;
    return this;
  }

  /**
   * Ignored here; this stub has no devtools menu.
   */
  public JBCefBrowserBuilder setEnableOpenDevToolsMenuItem(boolean enable) {
    return this;
  }

  public JBCefBrowser build() {
    return myClient != null ? new JBCefBrowser(myUrl, myClient) : new JBCefBrowser(myUrl);
  }
}
