// Stand-in for the IDE host's FrameworkSupportModel: the frameworks chosen in "Add Framework Support" or the new
// module wizard.
package com.intellij.ide.util.frameworkSupport;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.openapi.project.Project;

public interface FrameworkSupportModel {
  Project getProject();

  ModuleBuilder getModuleBuilder();

  boolean isFrameworkSelected(String providerId);

  void addFrameworkListener(FrameworkSupportModelListener listener);
}
