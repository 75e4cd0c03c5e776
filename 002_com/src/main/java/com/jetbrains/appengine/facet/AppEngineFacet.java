/*
 * Marks a Python module as an App Engine project and keeps the module's App Engine library in step
 * with the configured SDK folder and project root. Static lookups resolve the facet, its
 * configuration or its SDK folder from a module or PSI element, yielding null or false when either
 * is absent. On init the library is built once the project is initialized. A file listener then
 * rebuilds it whenever an app.yaml directly inside the configured root changes, and it is
 * registered with the facet as parent disposable so it goes away with the facet.
 */
package com.jetbrains.appengine.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.facet.LibraryContributingFacet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppEngineFacet extends LibraryContributingFacet<AppEngineFacetConfiguration> {

  @NonNls
  public static final String APP_ENGINE_CONFIGURABLE_DISPLAY_NAME = "Google App Engine";

  public AppEngineFacet(@NotNull FacetType facetType,
                        @NotNull Module module, @NotNull String name,
                        @NotNull AppEngineFacetConfiguration configuration, Facet underlyingFacet) {
    super(facetType, module, name, configuration, underlyingFacet);
  }

  /**
   * Called by AppEngineFacetType.createFacet right after construction; when findRoot returns null
   * the root read from saved settings is left unchanged.
   */
  void onLoad() {
    // ensure that configuration contains valid project root
    String path = AppEngineUtil.findRoot(getModule());
    if (path != null) {
      getConfiguration().setProjectRoot(path);
    }
  }

  @Nullable
  public static AppEngineFacet getInstance(@NotNull Module module) {
    return FacetManager.getInstance(module).getFacetByType(AppEngineFacetType.ID);
  }

  /**
   * Elements outside any module give a null module, which the overload below turns into false.
   */
  public static boolean isPresent(@NotNull final PsiElement elem) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(elem);
    return isPresent(module);
  }

  public static boolean isPresent(final Module module) {
    return module != null && getInstance(module) != null;
  }

  @Nullable
  public static AppEngineFacetConfiguration getConfig(@NotNull Module module) {
    final AppEngineFacet facet = getInstance(module);
    return facet != null ? facet.getConfiguration() : null;
  }

  /**
   * Null when the element has no module, the module has no App Engine facet, or the configuration
   * has no SDK folder set.
   */
  @Nullable
  public static String getSdkFolder(final PsiElement elem) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(elem);
    if (module == null) return null;

    final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    return config != null ? config.getSdkFolder() : null;
  }

  @Override
  public void initFacet() {
    final Project project = getModule().getProject();
    // Deferred so the library is not touched before the project has finished initializing.
    StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> updateLibrary());

    VirtualFileManager.getInstance().addVirtualFileListener(new VirtualFileListener() {
      @Override
      public void contentsChanged(@NotNull VirtualFileEvent event) {
        // Matches on name and then on direct parent, so an app.yaml in a subfolder of the root
        // does not trigger a rebuild.
        if (event.getFileName().equals("app.yaml")) {
          final VirtualFile projectRoot = getConfiguration().getProjectRootFolderFile();
          if (projectRoot != null && projectRoot.equals(event.getFile().getParent())) {
            // The rebuild is posted to run later and is dropped if the project is disposed in the
            // meantime.
            ApplicationManager.getApplication().invokeLater(() -> updateLibrary(), project.getDisposed());
          }
        }
      }
    }, this);
  }

  @Override
  public void updateLibrary() {
    // Reads the configuration at call time, so edits made in the settings tab take effect on the
    // next rebuild.
    AppEngineUtil.initAppEngineModuleLibrary(getModule(), null, getConfiguration().getSdkFolder(), getConfiguration().getProjectRoot());
  }

  @Override
  public void removeLibrary() {
    AppEngineUtil.detachAppEngineModuleLibrary(getModule());
  }

}
