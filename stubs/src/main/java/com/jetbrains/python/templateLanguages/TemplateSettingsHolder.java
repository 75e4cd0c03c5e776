// Stand-in for the host Python plug-in's TemplateSettingsHolder: the templates folder and template language a new
// project is made with.
package com.jetbrains.python.templateLanguages;

public class TemplateSettingsHolder extends com.jetbrains.python.newProject.PyNewProjectSettings {
  private String myTemplatesFolder;
  private PythonTemplateLanguage myTemplateLanguage;

  public String getTemplatesFolder() {
    return myTemplatesFolder;
  }

  public void setTemplatesFolder(String templatesFolder) {
    myTemplatesFolder = templatesFolder;
  }

  public PythonTemplateLanguage getTemplateLanguage() {
    return myTemplateLanguage;
  }

  public void setTemplateLanguage(PythonTemplateLanguage templateLanguage) {
    myTemplateLanguage = templateLanguage;
  }
}
