// Stand-in for the IDE host's Surrounder: only what this plug-in calls or overrides.
package com.intellij.lang.surroundWith;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface Surrounder {
  String getTemplateDescription();

  boolean isApplicable(PsiElement[] elements);

  TextRange surroundElements(Project project, Editor editor, PsiElement[] elements);
}
