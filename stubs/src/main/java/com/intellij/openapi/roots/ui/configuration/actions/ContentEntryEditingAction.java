// Stand-in for the IDE host's ContentEntryEditingAction: the toolbar action of the content entries tree that marks
// the selected folders (the stand-in shows no such tree).
package com.intellij.openapi.roots.ui.configuration.actions;

import javax.swing.JTree;

public abstract class ContentEntryEditingAction {
  protected final JTree myTree;

  protected ContentEntryEditingAction(JTree tree) {
    myTree = tree;
  }
}
