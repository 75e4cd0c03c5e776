// Stand-in for the IDE host's ModuleManager: the project's modules. The stand-in project is opened as one module
// (named after the project, with its module services) whose content root is the project folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.application.impl.ServiceRegistry;

public class ModuleManager {
  private static final java.util.Map<Project, Module> MODULES = new java.util.WeakHashMap<>();
  private final Project myProject;

  private ModuleManager(Project project) {
    myProject = project;
  }

  public static ModuleManager getInstance(Project project) {
    // This stub makes a new manager on each call; the host keeps one per project.
    return new ModuleManager(project);
  }

  public Module findModuleByName(String name) {
    for (Module module : getModules()) {
      if (module.getName().equals(name)) return module;
    }
    return null;
  }

  public Module[] getModules() {
    if (myProject == null) return Module.EMPTY_ARRAY;
    synchronized (MODULES) {
      return new Module[]{MODULES.computeIfAbsent(myProject, ModuleImpl::new)};
    }
  }

  private static final class ModuleImpl extends com.intellij.openapi.util.UserDataHolderBase implements Module {
    private final Project myProject;

    private final ServiceRegistry myServices;

    ModuleImpl(Project project) {
      myProject = project;
      myServices = new ServiceRegistry("com.intellij.moduleService", project, this);
    }

    @Override public String getName() { return myProject.getName(); }

    @Override public Project getProject() { return myProject; }

    @Override public <T> T getService(Class<T> serviceClass) { return myServices.getService(serviceClass); }
  }
}
