// Stand-in for the IDE host's Annotator: marks problems in PSI elements while the file is highlighted.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
