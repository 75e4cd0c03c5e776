// Stand-in for the IDE host Python plug-in's PythonTemplateLanguage: a template language a Python project can choose.
package com.jetbrains.python.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;

public abstract class PythonTemplateLanguage extends Language implements TemplateLanguage {
  protected PythonTemplateLanguage(String id) {
    super(id);
  }

  public abstract String getTemplateLanguageName();

  public abstract boolean isFileLeadsToLanguageSelection(String text);
}
