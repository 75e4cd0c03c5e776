package com.jetbrains.django.model.modelApi.templateLoaders;

import com.intellij.openapi.module.Module;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.templates.PyDjangoTemplatesEngineDict;

import java.util.ArrayList;
import java.util.List;

/**
 * Which template loaders a Django project uses, in the order Django asks them. The loaders the settings name
 * (TEMPLATE_LOADERS, or "loaders" in the TEMPLATES options; a cached loader's inner loaders are named there too) are
 * taken in their order. Without such names Django's defaults apply: with TEMPLATES, the file-system loader and, when an
 * engine sets APP_DIRS, the app-directories loader; with the older settings, both.
 */
public final class DjangoTemplateLoaderStrategy {
  /**
   * Loader names are matched by prefix, so any class of this module counts, e.g.
   * "django.template.loaders.filesystem.Loader".
   */
  private static final String FILE_SYSTEM_LOADERS_PACKAGE = "django.template.loaders.filesystem.";
  private static final String APP_DIRECTORIES_LOADERS_PACKAGE = "django.template.loaders.app_directories.";

  private DjangoTemplateLoaderStrategy() {
  }

  public static List<DjangoTemplateLoader> getLoaders(DjangoModelApi djangoModelApi) {
    Module module = djangoModelApi.getDjangoModule();
    boolean fileSystem = false;
    boolean appDirectories = false;
    List<DjangoTemplateLoader> result = new ArrayList<>();
    for (String loaderName : DjangoSettingsPy.getTemplateLoaders(module)) {
      // Each kind is added once, at the position of its first name, and later names of the same
      // kind are skipped.
      if (!fileSystem && loaderName.startsWith(FILE_SYSTEM_LOADERS_PACKAGE)) {
        fileSystem = true;
        result.add(new DjangoFileSystemTemplateLoader());
      }
      else if (!appDirectories && loaderName.startsWith(APP_DIRECTORIES_LOADERS_PACKAGE)) {
        appDirectories = true;
        result.add(new DjangoAppTemplateLoader());
      }
    }
    // Any recognised name means the settings decide. The defaults below apply only when none
    // matched, which includes settings that name only other loaders.
    if (!result.isEmpty()) return result;

    result.add(new DjangoFileSystemTemplateLoader());
    List<PyDjangoTemplatesEngineDict> engines = PyDjangoTemplatesEngineDict.getDicts(module);
    // No engine dict means the older settings, where both loaders apply.
    if (engines.isEmpty() || engines.stream().anyMatch(PyDjangoTemplatesEngineDict::isAppDirs)) {
      result.add(new DjangoAppTemplateLoader());
    }
    return result;
  }
}
