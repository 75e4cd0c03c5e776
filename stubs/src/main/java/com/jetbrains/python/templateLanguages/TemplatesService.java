// Stand-in for the host Python plug-in's TemplatesService: a module's template folders and template language.
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemplatesService {
  private static final TemplatesService INSTANCE = new TemplatesService();
  private final List<VirtualFile> myTemplateFolders = new ArrayList<>();
  private String myTemplateLanguage;

  public static TemplatesService getInstance(Module module) {
    return INSTANCE;
  }

  public List<VirtualFile> getTemplateFolders() {
    return myTemplateFolders;
  }

  public void setTemplateFolders(VirtualFile... folders) {
    myTemplateFolders.clear();
    myTemplateFolders.addAll(Arrays.asList(folders));
  }

  public String getTemplateLanguage() {
    return myTemplateLanguage;
  }

  public void setTemplateLanguage(String templateLanguage) {
    myTemplateLanguage = templateLanguage;
  }
}
