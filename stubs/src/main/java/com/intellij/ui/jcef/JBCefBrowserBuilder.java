// Stand-in for the IDE host's JBCefBrowserBuilder: the options of an embedded browser.
package com.intellij.ui.jcef;

public class JBCefBrowserBuilder {
  private String myUrl;

  public JBCefBrowserBuilder setUrl(String url) {
    myUrl = url;
    return this;
  }

  public JBCefBrowserBuilder setClient(JBCefClient client) {
    return this;
  }

  public JBCefBrowserBuilder setEnableOpenDevToolsMenuItem(boolean enable) {
    return this;
  }

  public JBCefBrowser build() {
    return new JBCefBrowser(myUrl);
  }
}
