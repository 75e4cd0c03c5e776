// Stand-in for the IDE host's FrameworkSupportProviderBase: a framework whose support is added to a module.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;

public abstract class FrameworkSupportProviderBase extends FrameworkSupportProvider {
  protected FrameworkSupportProviderBase(String id, String title) {
    super(id, title);
  }

  protected abstract void addSupport(Module module, ModifiableRootModel rootModel, FrameworkVersion version, Library library);
}
