// Stand-in for the IDE host's RunConfigurationBase: name, project and factory of a run configuration.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import org.jdom.Element;

public abstract class RunConfigurationBase<T> implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override public Project getProject() { return myProject; }
  @Override public ConfigurationFactory getFactory() { return myFactory; }
  @Override public String getName() { return myName; }
  public void setName(String name) { myName = name; }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  public boolean isCompileBeforeLaunchAddedByDefault() {
    return true;
  }

  /**
   * Reads nothing, and writeExternal writes nothing, unlike the host's base class, which stores
   * its options.
   */
  @Override
  public void readExternal(Element element) {
  }

  @Override
  public void writeExternal(Element element) {
  }
}
