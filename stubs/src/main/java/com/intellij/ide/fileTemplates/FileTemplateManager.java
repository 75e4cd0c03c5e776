// Stand-in for the IDE host's FileTemplateManager: the plug-ins' templates, by name.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

public class FileTemplateManager {
  private static final FileTemplateManager INSTANCE = new FileTemplateManager();

  /**
   * One shared manager serves every project here; the IDE keeps one per project.
   */
  public static FileTemplateManager getInstance(Project project) {
    return INSTANCE;
  }

  /** An internal template: its text is the resource fileTemplates/internal/NAME.EXTENSION.ft. */
  public FileTemplate getInternalTemplate(String templateName) {
    return new FileTemplate(templateName);
  }
}
