// Stand-in for the host Python plug-in's PyUnitTestFactory: makes unittest run configurations.
package com.jetbrains.python.testing;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

public final class PyUnitTestFactory extends ConfigurationFactory {
  public static final PyUnitTestFactory INSTANCE = new PyUnitTestFactory();

  private PyUnitTestFactory() {
    // Passes no configuration type, while the host factory has the Python tests type.
    super((ConfigurationType)null);
  }

  @Override
  public String getName() {
    return "Unittests";
  }

  @Override
  public RunConfiguration createTemplateConfiguration(Project project) {
    return new PyUnitTestConfiguration(project, this);
  }
}
