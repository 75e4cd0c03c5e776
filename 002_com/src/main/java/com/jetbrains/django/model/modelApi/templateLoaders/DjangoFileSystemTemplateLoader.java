package com.jetbrains.django.model.modelApi.templateLoaders;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.templates.PyDjangoTemplatesEngineDict;
import com.jetbrains.django.util.VirtualFileUtil;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The file-system loader: the folders the settings name, TEMPLATE_DIRS of the older settings and the DIRS of each
 * TEMPLATES engine. A relative folder is taken from the Django project root; folders that don't exist are left out.
 */
public final class DjangoFileSystemTemplateLoader implements DjangoTemplateLoader {
  @Override
  public Collection<VirtualFile> getTemplateFolders(DjangoModelApi djangoModelApi) {
    // The set keeps a folder named both by the old settings and by an engine once, in the order
    // first seen.
    Set<VirtualFile> result = new LinkedHashSet<>();
    for (String path : DjangoSettingsPy.getOldTemplateDirs(djangoModelApi.getDjangoModule())) {
      // The path is first tried as given. If nothing is found there, it is taken relative to the
      // project root.
      VirtualFile folder = VirtualFileUtil.findFile(path);
      if (folder == null) folder = djangoModelApi.getDjangoProjectRoot().findFileByRelativePath(path);
      // Missing paths and paths that are plain files are dropped.
      if (folder != null && folder.isDirectory()) result.add(folder);
    }
    for (PyDjangoTemplatesEngineDict engine : PyDjangoTemplatesEngineDict.getDicts(djangoModelApi.getDjangoModule())) {
      // An engine's DIRS are added as the engine dict gives them, without the checks above.
      result.addAll(engine.getDirs());
    }
    return result;
  }
}
