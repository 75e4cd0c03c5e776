/*
 * Delegates to DjangoApplicationModel, which collects the folder of this name under each
 * application known to the model API; the collection it returns is passed on as it is.
 */
package com.jetbrains.django.model.modelApi.templateLoaders;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;

import java.util.Collection;

/**
 * The app-directories loader: the "templates" folder of each installed application.
 */
public final class DjangoAppTemplateLoader implements DjangoTemplateLoader {
  private static final String TEMPLATES_FOLDER = "templates";

  @Override
  public Collection<VirtualFile> getTemplateFolders(DjangoModelApi djangoModelApi) {
    return DjangoApplicationModel.getFoldersUnderEachApp(TEMPLATES_FOLDER, djangoModelApi);
  }
}
