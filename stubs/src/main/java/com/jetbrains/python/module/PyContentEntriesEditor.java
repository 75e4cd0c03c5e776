// Stand-in for the host Python plug-in's PyContentEntriesEditor: the module's content entries on the project
// structure page, with the panel showing its warnings.
package com.jetbrains.python.module;

import com.intellij.facet.impl.ui.FacetErrorPanel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ContentEntryImpl;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class PyContentEntriesEditor {
  private final List<ContentEntry> myContentEntries = new ArrayList<>();
  private final FacetErrorPanel myWarningPanel = new FacetErrorPanel();

  /** An entry for each content root of the module. */
  public PyContentEntriesEditor(Module module) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) myContentEntries.add(new ContentEntryImpl(root));
  }

  public List<ContentEntry> getContentEntries() {
    return myContentEntries;
  }

  public FacetErrorPanel getWarningPanel() {
    return myWarningPanel;
  }
}
