package com.jetbrains.django.model.modelApi.templateLoaders;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.Collection;

/**
 * One of Django's template loaders: the folders it looks templates up in.
 */
public interface DjangoTemplateLoader {
  /**
   * The folders this loader searches, for the project behind the given model API.
   */
  Collection<VirtualFile> getTemplateFolders(DjangoModelApi djangoModelApi);
}
