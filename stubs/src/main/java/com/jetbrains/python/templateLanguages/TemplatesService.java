// Stand-in for the host Python plug-in's TemplatesService: a module's template language and template folders.
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TemplatesService {
  private String myTemplateLanguage = "None";
  private List<VirtualFile> myTemplateFolders = List.of();
  private final List<Runnable> myLanguageSelectedListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  public static TemplatesService getInstance(Module module) {
    return ModuleServiceManager.getService(module, TemplatesService.class);
  }

  public String getTemplateLanguage() {
    return myTemplateLanguage;
  }

  public void setTemplateLanguage(String templateLanguage) {
    myTemplateLanguage = templateLanguage;
    myLanguageSelectedListeners.forEach(Runnable::run);
  }

  public void setTemplateLanguage(PythonTemplateLanguage templateLanguage) {
    setTemplateLanguage(templateLanguage.getTemplateLanguageName());
  }

  /** Called each time a template language is chosen. */
  public void addLanguageSelectedListener(Runnable listener) {
    myLanguageSelectedListeners.add(listener);
  }

  public void removeLanguageSelectedListener(Runnable listener) {
    myLanguageSelectedListeners.remove(listener);
  }

  /** The registered template language the chosen name names, or null ("None"). */
  public Language getSelectedTemplateLanguage() {
    for (PythonTemplateLanguage language : getKnownTemplateLanguages()) {
      if (language.getTemplateLanguageName().equals(myTemplateLanguage)) return language;
    }
    return null;
  }

  /** The registered languages that are Python template languages. */
  public List<PythonTemplateLanguage> getKnownTemplateLanguages() {
    List<PythonTemplateLanguage> result = new ArrayList<>();
    for (Language language : Language.getRegisteredLanguages()) {
      if (language instanceof PythonTemplateLanguage) result.add((PythonTemplateLanguage)language);
    }
    return result;
  }

  /** The host installs the chosen language's engine package (prefix + language, e.g. pyramid_mako); the stand-in
   *  package manager records the install. */
  public void installTemplateEngine(TemplateSettingsHolder settings, com.intellij.openapi.projectRoots.Sdk sdk,
                                    com.intellij.openapi.project.Project project, String prefix) {
    if (settings.getTemplateLanguage() == null) return;
    try {
      com.jetbrains.python.packaging.PyPackageManager.getInstance(sdk)
        .install(prefix + settings.getTemplateLanguage().getTemplateLanguageName().toLowerCase());
    }
    catch (com.intellij.execution.ExecutionException e) {
      System.err.println(e.getMessage());
    }
  }

  /** The host writes sample templates of the chosen language into a new project; the stand-in writes none. */
  public void generateTemplates(TemplateSettingsHolder settings, VirtualFile baseDir) {
  }

  public List<VirtualFile> getTemplateFolders() {
    return myTemplateFolders;
  }

  public void setTemplateFolders(VirtualFile... folders) {
    myTemplateFolders = Arrays.asList(folders);
  }
}
