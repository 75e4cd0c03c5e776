// Stand-in for the IDE host's ActionContext: only what this plug-in calls (where an action is asked for: the file,
// the caret offset, the selection and the element there).
package com.intellij.modcommand;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public record ActionContext(Project project, PsiFile file, int offset, TextRange selection, PsiElement element) {
}
