// Stand-in for the IDE host's TemplateDataLanguageMappings: the project's data language per template file (none
// set here, so template languages take their defaults).
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public class TemplateDataLanguageMappings {
  private static final TemplateDataLanguageMappings INSTANCE = new TemplateDataLanguageMappings();

  public static TemplateDataLanguageMappings getInstance(Project project) {
    return INSTANCE;
  }

  public Language getMapping(VirtualFile file) {
    return null;
  }

  /**
   * The registered languages that can be a template's data language: those that are no template language.
   */
  public static List<Language> getTemplateableLanguages() {
    List<Language> result = new ArrayList<>();
    for (Language language : Language.getRegisteredLanguages()) {
      if (!(language instanceof TemplateLanguage) && language != Language.ANY) result.add(language);
    }
    return result;
  }
}
