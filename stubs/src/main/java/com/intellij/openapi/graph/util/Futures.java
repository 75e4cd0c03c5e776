// Stand-in for the graph library's Futures: an executor on the Swing event thread.
package com.intellij.openapi.graph.util;

import javax.swing.SwingUtilities;
import java.util.concurrent.Executor;

public final class Futures {
  public static Executor inEdt() {
    return SwingUtilities::invokeLater;
  }
}
