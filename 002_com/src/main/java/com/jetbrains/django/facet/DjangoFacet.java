/*
 * Attaches Django support to a module as a facet, and provides static lookups that tell whether a
 * module, element or project has one. init fills in a missing project root, and initFacet passes
 * any stored template folders to TemplatesService with the language set to Django. Adds no extra
 * Python path entries and accepts roots as top-level packages.
 */
package com.jetbrains.django.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.facet.PythonPathContributingFacet;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoFacet extends Facet<DjangoFacetConfiguration> implements PythonPathContributingFacet {
  @NonNls public static final String DJANGO_CONFIGURABLE_DISPLAY_NAME = "Django";

  public DjangoFacet(@NotNull FacetType facetType, @NotNull Module module, @NotNull String name,
                     @NotNull DjangoFacetConfiguration config, Facet parentFacet) {
    super(facetType, module, name, config, parentFacet);
  }

  void init() {
    // initialize project root path if it is not set yet
    String root = DjangoCoreUtil.findRoot(getModule());
    // An existing root path is never overwritten, and nothing is set when findRoot finds no root.
    if (getConfiguration().getProjectRootPath() == null && root != null) {
      getConfiguration().setProjectRootPath(root);
    }
  }

  @Override
  public void initFacet() {
    super.initFacet();
    List<VirtualFile> templatesFolders = getConfiguration().getPyCharm1xTemplatesFolders();
    // When the configuration holds no folders, the templates service is left as it is.
    if (templatesFolders != null) {
      final TemplatesService templatesService = TemplatesService.getInstance(getModule());
      templatesService.setTemplateFolders(templatesFolders.toArray(VirtualFile.EMPTY_ARRAY));
      templatesService.setTemplateLanguage("Django");
    }
  }
  
  @Nullable
  public static DjangoFacet getInstance(@NotNull final Module module) {
    // Null when the module has no facet of the Django facet type.
    return (DjangoFacet) FacetManager.getInstance(module).getFacetByType(DjangoFacetType.ID);
  }

  @Nullable
  public static DjangoFacet getInstance(@NotNull final PsiElement elem) {
    final Module module = ModuleUtil.findModuleForPsiElement(elem);
    // Elements outside every module have no facet.
    if (module == null) return null;
    return getInstance(module);
  }

  public static boolean isPresent(@NotNull final PsiElement elem) {
    final Module module = ModuleUtil.findModuleForPsiElement(elem);
    return isPresent(module);
  }

  public static boolean isPresent(final Module module) {
    // A null module counts as absent, so element-based callers need no null check of their own.
    return module != null && getInstance(module) != null;
  }

  public static boolean isPresentInAnyModule(Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      // Stops at the first module with the facet; a project with no modules gives false.
      if (isPresent(module)) return true;
    }
    return false;
  }

  public static boolean isInProject(@NotNull PsiElement element) {
    // Falls back in order: the element's own module, then the single module when the project has
    // exactly one, then the project's Django module. For example, with two modules and an element
    // in neither, only the Django module is tried; if every step fails, the result is false.
    Module elementModule = ModuleUtil.findModuleForPsiElement(element);
    if (elementModule == null) {
      Module[] modules = ModuleManager.getInstance(element.getProject()).getModules();
      if (modules.length == 1) {
        elementModule = modules[0];
      }
    }
    if (elementModule == null) {
      // last attempt: fall back to the project's Django module
      elementModule = DjangoCoreUtil.getDjangoModule(element.getProject());
    }
    return isPresent(elementModule);
  }

  @Override
  public List<String> getAdditionalPythonPath() {
    // Contributes no extra Python path entries.
    return Collections.emptyList();
  }

  @Override
  public boolean acceptRootAsTopLevelPackage() {
    // Always accepts a root as a top-level package.
    return true;
  }
}
