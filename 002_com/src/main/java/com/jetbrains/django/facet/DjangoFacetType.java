/*
 * Declares the Django facet type with id and presentable name "django"/"Django", creates its
 * default configurations and facets, and limits it to Python module types. getInstance returns the
 * registered instance, and the constructor is private. createDjangoFacet attaches a facet to a
 * module in code by adding it to a modifiable facet model and committing that model inside a write
 * action.
 */
package com.jetbrains.django.facet;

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

public class DjangoFacetType extends FacetType<DjangoFacet, DjangoFacetConfiguration> {
  public static final FacetTypeId<DjangoFacet> ID = new FacetTypeId<>("django");

  public static DjangoFacetType getInstance() {
    // findInstance returns the registered instance rather than building a new one.
    return findInstance(DjangoFacetType.class);
  }

  private DjangoFacetType() {
    super(ID, "django", "Django", null);
  }

  public DjangoFacetConfiguration createDefaultConfiguration() {
    return new DjangoFacetConfiguration();
  }

  public DjangoFacet createFacet(@NotNull final Module module,
                                 final String name,
                                 @NotNull final DjangoFacetConfiguration configuration,
                                 final @Nullable Facet underlyingFacet) {
    final DjangoFacet facet = new DjangoFacet(this, module, name, configuration, underlyingFacet);
    // init runs before the facet is returned, so callers always receive an initialized facet.
    facet.init();
    return facet;
  }

  @Override
  public boolean isSuitableModuleType(final ModuleType moduleType) {
    return moduleType instanceof PythonModuleTypeBase;
  }

  /**
   * The facet gets the default name, the given configuration and no underlying facet; it becomes
   * part of the module only when the model is committed, and that commit runs inside a write
   * action.
   */
  public static void createDjangoFacet(final Module module, final DjangoFacetConfiguration configuration) {
    final FacetManager facetManager = FacetManager.getInstance(module);
    final ModifiableFacetModel model = facetManager.createModifiableModel();
    final DjangoFacetType facetType = DjangoFacetType.getInstance();
    final DjangoFacet djangoFacet = facetManager.createFacet(facetType, facetType.getDefaultFacetName(), configuration, null);
    model.addFacet(djangoFacet);
    new WriteAction() {
      protected void run(@NotNull final Result result) throws Throwable {
        model.commit();
      }
    }.execute();
  }

  public static DjangoFacetConfiguration createDefaultConfiguration(Project project) {
    // The cast relies on the facet manager building the configuration through this type's
    // createDefaultConfiguration.
    return ((DjangoFacetConfiguration)ProjectFacetManager.getInstance(project).createDefaultConfiguration(getInstance()));
  }

  public Icon getIcon() {
    return PythonUltimateIcons.Django.Django;
  }

}
