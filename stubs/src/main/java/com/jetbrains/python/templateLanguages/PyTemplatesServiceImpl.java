// Stand-in for the host Python plug-in's PyTemplatesServiceImpl: only what this plug-in calls (the file types of the
// module's template language: none known to the stand-in).
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.module.Module;

import java.util.List;

public final class PyTemplatesServiceImpl {
  private PyTemplatesServiceImpl() {
  }

  public static List<FileType> getTemplateFileTypes(Module module) {
    return List.of();
  }
}
