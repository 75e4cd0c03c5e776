// Stand-in for the IDE host's JBCefBrowser: the embedded browser, stood in for by a Swing HTML pane (no scripts).
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;

import java.awt.Color;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class JBCefBrowser implements Disposable {
  private final JEditorPane myPane = new JEditorPane("text/html", "");
  private final JScrollPane myComponent = new JScrollPane(myPane);

  private final JBCefClient myClient;
  private String myUrl;

  /** The browser's page: the stand-in keeps the URL it is asked to load and shows it as the pane's text. */
  private final org.cef.browser.CefBrowser myCefBrowser = new org.cef.browser.CefBrowser() {
    @Override public String getURL() { return myUrl; }

    @Override public void loadURL(String url) {
      myUrl = url;
      myPane.setText(url == null ? "" : url.replace("&", "&amp;").replace("<", "&lt;"));
    }

    @Override public void reload() { loadURL(myUrl); }

    @Override public void goBack() { }

    @Override public void goForward() { }
  };

  JBCefBrowser(String url) {
    this(url, new JBCefClient());
  }

  JBCefBrowser(String url, JBCefClient client) {
    myPane.setEditable(false);
    myClient = client;
    myUrl = url;
  }

  public JBCefClient getJBCefClient() {
    return myClient;
  }

  public org.cef.browser.CefBrowser getCefBrowser() {
    return myCefBrowser;
  }

  /** No developer tools here. */
  public void openDevtools() {
  }

  public static JBCefBrowserBuilder createBuilder() {
    return new JBCefBrowserBuilder();
  }

  public void setPageBackgroundColor(String color) {
    // Only "white" takes effect here; the real browser applies any CSS colour.
    myPane.setBackground("white".equals(color) ? Color.WHITE : myPane.getBackground());
  }

  public void loadHTML(String html) {
    myPane.setText(html);
  }

  public JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void dispose() {
  }
}
