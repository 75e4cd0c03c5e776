// Stand-in for the host Python plug-in's TemplatesService: a module's template folders (none are set here).
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public class TemplatesService {
  public static TemplatesService getInstance(Module module) {
    return new TemplatesService();
  }

  public List<VirtualFile> getTemplateFolders() {
    return List.of();
  }
}
