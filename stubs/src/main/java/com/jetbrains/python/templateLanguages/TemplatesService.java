// Stand-in for the host Python plug-in's TemplatesService: a module's template language and template folders.
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.Arrays;
import java.util.List;

public class TemplatesService {
  private String myTemplateLanguage = "None";
  private List<VirtualFile> myTemplateFolders = List.of();

  public static TemplatesService getInstance(Module module) {
    return ModuleServiceManager.getService(module, TemplatesService.class);
  }

  public String getTemplateLanguage() {
    return myTemplateLanguage;
  }

  public void setTemplateLanguage(String templateLanguage) {
    myTemplateLanguage = templateLanguage;
  }

  public List<VirtualFile> getTemplateFolders() {
    return myTemplateFolders;
  }

  public void setTemplateFolders(VirtualFile... folders) {
    myTemplateFolders = Arrays.asList(folders);
  }
}
