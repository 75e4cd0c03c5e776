// Stand-in for the IDE host's ProjectFacetManager: facets across the project's modules.
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

public class ProjectFacetManager {
  private final Project myProject;

  private ProjectFacetManager(Project project) {
    myProject = project;
  }

  /**
   * This stub makes a new manager on every call, whereas the real ProjectFacetManager is a single
   * service per project.
   */
  public static ProjectFacetManager getInstance(Project project) {
    return new ProjectFacetManager(project);
  }

  public List<Module> getModulesWithFacet(FacetTypeId<?> typeId) {
    List<Module> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      if (FacetManager.getInstance(module).getFacetByType(typeId) != null) result.add(module);
    }
    return result;
  }

  public boolean hasFacets(FacetTypeId<?> typeId) {
    return !getModulesWithFacet(typeId).isEmpty();
  }

  public <C extends FacetConfiguration> C createDefaultConfiguration(FacetType<?, C> facetType) {
    return facetType.createDefaultConfiguration();
  }
}
