// Stand-in for the IDE host's ConfigurationFactory: makes run configurations of its type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import javax.swing.Icon;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  /** For a type that is its own factory. */
  protected ConfigurationFactory() {
    myType = (ConfigurationType)this;
  }

  public Class<? extends com.intellij.openapi.components.BaseState> getOptionsClass() {
    return null;
  }

  public boolean isApplicable(Project project) {
    return true;
  }

  public boolean isEditableInDumbMode() {
    return false;
  }

  public ConfigurationType getType() {
    return myType;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public String getName() {
    return myType.getDisplayName();
  }

  public String getId() {
    return getName();
  }

  public Icon getIcon() {
    return myType.getIcon();
  }
}
