// Stand-in for the IDE host's FrameworkSupportConfigurableBase: options of a framework whose provider adds its
// support.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.libraries.Library;

public abstract class FrameworkSupportConfigurableBase extends FrameworkSupportConfigurable {
  private final FrameworkSupportProviderBase myFrameworkSupportProvider;
  protected final FrameworkSupportModel myFrameworkSupportModel;

  public FrameworkSupportConfigurableBase(FrameworkSupportProviderBase frameworkSupportProvider, FrameworkSupportModel model) {
    myFrameworkSupportProvider = frameworkSupportProvider;
    myFrameworkSupportModel = model;
  }

  @Override
  public void addSupport(Module module, ModifiableRootModel rootModel, Library library) {
    // Always passes no version here, while the IDE host passes the version selected in the
    // options.
    myFrameworkSupportProvider.addSupport(module, rootModel, null, library);
  }
}
