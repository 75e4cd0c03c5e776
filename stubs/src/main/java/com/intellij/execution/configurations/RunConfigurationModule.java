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

  public Module getModule() {
    return null;
  }

  public void readExternal(Element element) {
    Element module = element.getChild("module");
    myModuleName = module == null ? null : module.getAttributeValue("name");
  }

  public String getModuleName() {
    return myModuleName;
  }
}
