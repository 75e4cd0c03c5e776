// Stand-in for the IDE host's FrameworkSupportProvider (extension point com.intellij.frameworkSupport): a framework
// offered by "Add Framework Support".
package com.intellij.ide.util.frameworkSupport;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.ModuleType;

public abstract class FrameworkSupportProvider {
  public static final ExtensionPointName<FrameworkSupportProvider> EXTENSION_POINT = ExtensionPointName.create("com.intellij.frameworkSupport");
  private final String myId;
  private final String myTitle;

  protected FrameworkSupportProvider(String id, String title) {
    myId = id;
    myTitle = title;
  }

  public String getId() {
    return myId;
  }

  public String getTitle() {
    return myTitle;
  }

  public abstract FrameworkSupportConfigurable createConfigurable(FrameworkSupportModel model);

  public abstract boolean isEnabledForModuleType(ModuleType moduleType);
}
