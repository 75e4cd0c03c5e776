// Stand-in for the IDE host's LanguageSubstitutor: may put another language in place of a file's language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class LanguageSubstitutor {
  public abstract Language getLanguage(VirtualFile file, Project project);
}
