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

  JBCefBrowser(String url) {
    myPane.setEditable(false);
  }

  public static JBCefBrowserBuilder createBuilder() {
    return new JBCefBrowserBuilder();
  }

  public void setPageBackgroundColor(String color) {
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
