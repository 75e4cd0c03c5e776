// Stand-in for the IDE host's JBCefApp: the embedded browser engine, which makes browser clients.
package com.intellij.ui.jcef;

public final class JBCefApp {
  private static final JBCefApp INSTANCE = new JBCefApp();

  public static JBCefApp getInstance() {
    return INSTANCE;
  }

  public JBCefClient createClient() {
    return new JBCefClient();
  }
}
