// Stand-in for the host Python plug-in's PyRootTypeProvider (extension point Pythonid.pyRootTypeProvider): a kind of
// folder the project structure page lets one mark in a Python module, with its roots, look and editing action.
package com.jetbrains.python.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ContentFolder;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.actions.ContentEntryEditingAction;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;
import com.intellij.openapi.vfs.pointers.VirtualFilePointerListener;
import com.intellij.util.containers.MultiMap;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JTree;

public abstract class PyRootTypeProvider {
  protected static final VirtualFilePointerListener DUMMY_LISTENER = new VirtualFilePointerListener() {
  };

  public abstract void reset(Disposable disposable, PyContentEntriesEditor editor, Module module);

  public abstract void apply(Module module);

  public abstract boolean isModified(Module module);

  public abstract boolean isMine(ContentFolder folder);

  public abstract MultiMap<ContentEntry, VirtualFilePointer> getRoots();

  public abstract Icon getIcon();

  public abstract String getName();

  public abstract Color getColor();

  public abstract ContentEntryEditingAction createRootEntryEditingAction(JTree tree, Disposable disposable,
                                                                         PyContentEntriesEditor editor, ModifiableRootModel model);

  public abstract ContentFolder[] createFolders(ContentEntry contentEntry);

  public abstract CustomShortcutSet getShortcut();

  public abstract void disposeUIResources(Module module);

  /** The action marking the selected folders as roots of the provider's kind. */
  protected static class RootEntryEditingAction extends ContentEntryEditingAction {
    public RootEntryEditingAction(JTree tree, Disposable disposable, PyContentEntriesEditor editor, ModifiableRootModel model) {
      // Disposable, editor and model are ignored here; the host's action keeps them to edit the
      // roots.
      super(tree);
    }
  }
}
