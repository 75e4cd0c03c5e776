// Stand-in for the IDE host's JBCefClient: a client of the embedded browser engine.
package com.intellij.ui.jcef;

public class JBCefClient {
}
