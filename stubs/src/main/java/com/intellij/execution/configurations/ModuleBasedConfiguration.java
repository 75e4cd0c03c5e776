// Stand-in for the IDE host's ModuleBasedConfiguration: a run configuration tied to a module of its project.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import java.util.Collection;
import org.jdom.Element;

public abstract class ModuleBasedConfiguration<M extends RunConfigurationModule> extends RunConfigurationBase<Element> {
  private final M myModule;

  protected ModuleBasedConfiguration(String name, M module, ConfigurationFactory factory) {
    super(module.getProject(), factory, name);
    myModule = module;
  }

  public M getConfigurationModule() {
    return myModule;
  }

  public abstract Collection<Module> getValidModules();

  public void readModule(Element element) {
    myModule.readExternal(element);
  }
}
