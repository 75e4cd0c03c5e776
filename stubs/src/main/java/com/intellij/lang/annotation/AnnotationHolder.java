// Stand-in for the IDE host's AnnotationHolder: collects what annotators report.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface AnnotationHolder {
  Annotation createErrorAnnotation(PsiElement element, String message);
}
