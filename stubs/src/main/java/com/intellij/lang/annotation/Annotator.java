// Stand-in for the IDE host's Annotator: marks up PSI elements through an AnnotationHolder.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}
