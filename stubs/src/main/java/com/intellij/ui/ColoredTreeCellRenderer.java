// Stand-in for the IDE host's ColoredTreeCellRenderer.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

/**
 * Clears the text before each customizeCellRenderer call, then returns itself.
 */
public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    clear();
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);
}
