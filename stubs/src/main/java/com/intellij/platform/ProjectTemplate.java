// Stand-in for the IDE host's ProjectTemplate: an entry of the New Project list, made by its module builder.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.ModuleBuilder;

import javax.swing.Icon;

public interface ProjectTemplate {
  String getName();

  String getDescription();

  Icon getIcon();

  ModuleBuilder createModuleBuilder();
}
