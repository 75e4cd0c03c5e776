// Stand-in for the IDE host's FrameworkSupportConfigurable: a framework's options in "Add Framework Support".
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;
import javax.swing.JComponent;

public abstract class FrameworkSupportConfigurable {
  public abstract JComponent getComponent();

  public abstract void addSupport(Module module, ModifiableRootModel rootModel, Library library);
}
