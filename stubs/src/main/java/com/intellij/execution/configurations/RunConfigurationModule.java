// Stand-in for the IDE host's RunConfigurationModule: the module a run configuration is tied to.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jdom.Element;

public class RunConfigurationModule {
  private final Project myProject;
  private String myModuleName;

  public RunConfigurationModule(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  private Module myModule;

  /** The module set in the editor (none until one is set). */
  public Module getModule() {
    // Only setModule sets this; IntelliJ finds the module by its stored name.
    return myModule;
  }

  public void setModule(Module module) {
    myModule = module;
    myModuleName = module == null ? null : module.getName();
  }

  public void readExternal(Element element) {
    Element module = element.getChild("module");
    myModuleName = module == null ? null : module.getAttributeValue("name");
  }

  public String getModuleName() {
    return myModuleName;
  }
}
