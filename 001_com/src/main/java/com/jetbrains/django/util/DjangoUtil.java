/*
 * Fills the DJANGO_SETTINGS_MODULE and PYCHARM_DJANGO_MANAGE_MODULE variables of a run environment
 * from a module's Django settings and manage files. Each public overload takes either a plain
 * string map or a map of per-target value functions plus a TargetEnvironmentRequest. It wraps that
 * map in an EnvironmentController so that one private path serves both. A variable that is already
 * set is never overwritten. The settings module name is tried, in order, as a dotted path from the
 * project root, then from the manage file's directory, then through getImportableModule.
 */
package com.jetbrains.django.util;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.testRunner.DjangoTestsRunConfiguration;
import com.jetbrains.python.run.EnvironmentController;
import com.jetbrains.python.run.PlainEnvironmentController;
import com.jetbrains.python.run.TargetEnvironmentController;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoUtil extends DjangoCoreUtil {
  private DjangoUtil() {
  }

  @Nullable
  public static VirtualFile getCustomTestSettingsFile(@NotNull Module module, @NotNull DjangoTestsRunConfiguration configuration) {
    // Custom settings count only when the run configuration enables them and names a non-empty
    // path.
    if (!configuration.useCustomSettings()) return null;
    String settings = configuration.getSettingsFile();
    if (settings == null || settings.isEmpty()) return null;

    final DjangoFacet facet = DjangoFacet.getInstance(module);
    if (facet != null) {
      final DjangoFacetConfiguration facetConfiguration = facet.getConfiguration();
      final VirtualFile projectRoot = facetConfiguration.getProjectRootFolderFile();

      if (projectRoot != null) {
        // The path is first read as relative to the facet's project root, then as a local file
        // system path. With no facet or no project root, null is returned even for an absolute
        // path.
        VirtualFile file = projectRoot.findFileByRelativePath(settings);
        if (file == null) file = LocalFileSystem.getInstance().findFileByPath(settings);
        return file;
      }
    }
    return null;
  }

  public static void addCustomTestSettingsModule(@NotNull Module module, @NotNull Map<String, String> envs,
                                                 @NotNull DjangoTestsRunConfiguration configuration) {
    addCustomTestSettingsModule(module, new PlainEnvironmentController(envs), configuration);
  }

  public static void addCustomTestSettingsModule(@NotNull TargetEnvironmentRequest targetEnvironmentRequest,
                                                 @NotNull Module module,
                                                 @NotNull Map<String, Function<TargetEnvironment, String>> envs,
                                                 @NotNull DjangoTestsRunConfiguration configuration) {
    addCustomTestSettingsModule(module, new TargetEnvironmentController(envs, targetEnvironmentRequest), configuration);
  }

  private static void addCustomTestSettingsModule(@NotNull Module module, @NotNull EnvironmentController envs,
                                                  @NotNull DjangoTestsRunConfiguration configuration) {
    // A custom test settings file wins; without one, the module's normal settings file is used, so
    // a test run still gets a settings module.
    VirtualFile settingsFile = getCustomTestSettingsFile(module, configuration);

    if (settingsFile == null) {
      settingsFile = getSettingsFile(module);
    }
    addSettingsModule(module, settingsFile, envs);
  }

  public static void addDjangoSettingsToEnv(@NotNull TargetEnvironmentRequest targetEnvironmentRequest,
                                            @NotNull Module module,
                                            @NotNull Map<String, Function<TargetEnvironment, String>> envs) {
    addDjangoSettingsToEnv(new TargetEnvironmentController(envs, targetEnvironmentRequest), module, true);
  }

  public static void addDjangoSettingsToEnv(@NotNull Module module, @NotNull Map<String, String> envs) {
    // The two-argument form always adds the manage module as well.
    addDjangoSettingsToEnv(module, envs, true);
  }

  public static void addDjangoSettingsToEnv(@NotNull Module module, @NotNull Map<String, String> envs, boolean addManageModule) {
    addDjangoSettingsToEnv(new PlainEnvironmentController(envs), module, addManageModule);
  }

  public static void addPyCharmManageModule(@NotNull Module module, @NotNull Map<String, String> envs) {
    addPyCharmManageModule(module, new PlainEnvironmentController(envs));
  }

  private static void addDjangoSettingsToEnv(@NotNull EnvironmentController envs, @NotNull Module module, boolean addManageModule) {
    addPyCharmSettingsModule(module, envs);
    if (addManageModule) {
      addPyCharmManageModule(module, envs);
    }
  }

  private static void addPyCharmSettingsModule(@NotNull Module module, @NotNull EnvironmentController envs) {
    VirtualFile settingsFile = getSettingsFile(module);
    addSettingsModule(module, settingsFile, envs);
  }

  private static void addSettingsModule(@NotNull Module module, @Nullable VirtualFile settingsFile,
                                        @NotNull EnvironmentController envs) {
    // This check comes before the null-file check, so a value the user set is kept even when no
    // settings file can be found.
    if (envs.isEnvSet("DJANGO_SETTINGS_MODULE")) {
      return;
    }
    if (settingsFile == null) {
      return;
    }

    // For example, with project root /p and file /p/mysite/settings.py, this gives
    // "mysite.settings".
    String moduleToImport = getModuleRelatedToRoot(module, settingsFile);

    if (moduleToImport == null) {
      VirtualFile manageFile = getManageFile(module);
      if (manageFile != null) {
        // For example, a manage.py in src and a settings file at src/mysite/settings.py give
        // "mysite/settings.py". Stripping the extension gives "mysite/settings", and replacing
        // slashes gives "mysite.settings".
        String relativePath = VirtualFileUtil.getRelativePath(manageFile.getParent(), settingsFile);
        if (relativePath != null) {
          moduleToImport = FileUtilRt.getNameWithoutExtension(relativePath).replace('/', '.');
        }
      }
    }
    if (moduleToImport == null) {
      moduleToImport = getImportableModule(module, settingsFile);
    }
    envs.putFixedValue("DJANGO_SETTINGS_MODULE", moduleToImport);
  }

  public static void addPyCharmManageModule(@NotNull TargetEnvironmentRequest targetEnvironmentRequest,
                                            @NotNull Module module,
                                            @NotNull Map<String, Function<TargetEnvironment, String>> envs) {
    addPyCharmManageModule(module, new TargetEnvironmentController(envs, targetEnvironmentRequest));
  }

  private static void addPyCharmManageModule(@NotNull Module module, @NotNull EnvironmentController envs) {
    // Like the settings variable, an existing value is left in place.
    if (envs.isEnvSet("PYCHARM_DJANGO_MANAGE_MODULE")) {
      return;
    }
    VirtualFile manageFile = getManageFile(module);
    if (manageFile != null) {
      String manageModule = getModuleRelatedToRoot(module, manageFile);
      // When the file can't be placed under the project root, its bare name is used, e.g. "manage"
      // for manage.py.
      if (manageModule == null) {
        manageModule = manageFile.getNameWithoutExtension();
      }
      envs.putFixedValue("PYCHARM_DJANGO_MANAGE_MODULE", manageModule);
    }
  }

  @Nullable
  private static String getModuleRelatedToRoot(@NotNull Module module, @NotNull VirtualFile file) {
    // Returns null when the project root string is missing, names no file, or yields no relative
    // path.
    String projectRootString = getProjectRoot(module);
    if (projectRootString == null) {
      return null;
    }
    VirtualFile projectRoot = VirtualFileUtil.findFile(projectRootString);
    if (projectRoot == null) {
      return null;
    }
    final String relativePath = VirtualFileUtil.getRelativePath(projectRoot, file);
    if (relativePath != null) {
      List<String> result = StringUtil.split(relativePath, "/");
      // An empty relative path splits to no parts and falls through to null.
      if (result.size() > 0) {
        // Only the last segment loses its extension; directory parts are joined with dots as they
        // are.
        final String nameWithoutExtension = FileUtilRt.getNameWithoutExtension(result.get(result.size() - 1));
        result = ContainerUtil.append(result.subList(0, result.size() - 1), nameWithoutExtension);
        return StringUtil.join(result, ".");
      }
    }

    return null;
  }
}
