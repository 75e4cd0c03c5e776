// Stand-in for the IDE host's CellRendererPanel: a panel for renderers.
package com.intellij.ui;

import javax.swing.JPanel;

public class CellRendererPanel extends JPanel {
  public static class SuperPreferredSize extends CellRendererPanel {
  }

  public static class SuperPreferredSizeWithBackground extends SuperPreferredSize {
  }
}
