// Stand-in for the host Python plug-in's TemplateLanguageConfigurable: only what this plug-in calls.
package com.jetbrains.python.templateLanguages;

import com.intellij.openapi.project.Project;

public class TemplateLanguageConfigurable {
  /** The host reparses open template files after a template language change; the stand-in keeps no parsed files. */
  public static void reparseTemplateFiles(Project project) {
  }
}
