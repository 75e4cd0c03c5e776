/*
 * Defines the App Engine facet kind: its id, its name, its icon, its empty default configuration
 * and its restriction to Python module types. Each facet built through createFacet has onLoad run
 * before it is returned, so its root is re-derived from the module. getDefaultConfiguration asks
 * the project facet manager for a fresh configuration of this type. createAppEngineFacet creates a
 * facet with the type's default name, adds it to a modifiable facet model and commits that model
 * inside a write action.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.facet.ModifiableFacetModel;
import com.intellij.facet.ProjectFacetManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.PythonModuleTypeBase;

import icons.PythonUltimateIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppEngineFacetType extends FacetType<AppEngineFacet, AppEngineFacetConfiguration> {

  public static final FacetTypeId<AppEngineFacet> ID = new FacetTypeId<>("google-appengine-python");

  public static AppEngineFacetType getInstance() {
    // The constructor is private, so the platform's registered instance is looked up rather than
    // created.
    return findInstance(AppEngineFacetType.class);
  }

  private AppEngineFacetType() {
    super(ID, "google-appengine-python", "Google App Engine (Python)", null);
  }

  public AppEngineFacetConfiguration createDefaultConfiguration() {
    return new AppEngineFacetConfiguration();
  }

  public AppEngineFacet createFacet(@NotNull Module module, String name, @NotNull AppEngineFacetConfiguration configuration,
                                    @Nullable Facet underlyingFacet) {
    final AppEngineFacet result = new AppEngineFacet(this, module, name, configuration, underlyingFacet);
    // Runs before the facet is returned, so callers always see the root already refreshed.
    result.onLoad();
    return result;
  }

  public boolean isSuitableModuleType(ModuleType moduleType) {
    // The instanceof check also admits subclasses of the Python module type.
    return moduleType instanceof PythonModuleTypeBase;
  }

  public Icon getIcon() {
    return PythonUltimateIcons.Appengine.AppEngine;
  }

  public static AppEngineFacetConfiguration getDefaultConfiguration(Project project) {
    // The cast is needed because the manager returns the general configuration type.
    return (AppEngineFacetConfiguration)ProjectFacetManager.getInstance(project).createDefaultConfiguration(getInstance());
  }

  public static void createAppEngineFacet(Module module, AppEngineFacetConfiguration configuration) {
    final FacetManager facetManager = FacetManager.getInstance(module);
    final ModifiableFacetModel model = facetManager.createModifiableModel();
    final AppEngineFacetType facetType = getInstance();
    // The given configuration is used as is, with no underlying facet.
    final AppEngineFacet facet = (AppEngineFacet)facetManager.createFacet(facetType, facetType.getDefaultFacetName(), configuration, null);
    model.addFacet(facet);
    // Committing changes the module's facet set, which must happen inside a write action.
    new WriteAction() {
      protected void run(@NotNull final Result result) throws Throwable {
        model.commit();
      }
    }.execute();
  }
}
