// Stand-in for the IDE host's AnnotationHolder: collects the annotations an Annotator makes, in order.
package com.intellij.lang.annotation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the platform's AnnotationHolder, which is an interface, this class keeps each annotation
 * in its own list, and getAnnotations returns that list itself.
 */
public class AnnotationHolder {
  private final List<Annotation> myAnnotations = new ArrayList<>();

  public List<Annotation> getAnnotations() {
    return myAnnotations;
  }

  private Annotation add(TextRange range, String severity, String message) {
    Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), severity, message);
    myAnnotations.add(annotation);
    return annotation;
  }

  private PsiElement myCurrentElement;

  /** The element the annotator is given now; a built annotation covers it unless given a range. */
  public void setCurrentElement(PsiElement element) {
    myCurrentElement = element;
  }

  Annotation createAnnotation(TextRange range, String severity, String message) {
    return add(range, severity, message);
  }

  public AnnotationBuilder newSilentAnnotation(HighlightSeverity severity) {
    return new AnnotationBuilder(this, severity, null, myCurrentElement == null ? null : myCurrentElement.getTextRange());
  }

  /**
   * Before any setCurrentElement call the builder's range is null, so range() must come before
   * create().
   */
  public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
    return new AnnotationBuilder(this, severity, message, myCurrentElement == null ? null : myCurrentElement.getTextRange());
  }

  public Annotation createErrorAnnotation(TextRange range, String message) {
    return add(range, "ERROR", message);
  }

  public Annotation createErrorAnnotation(PsiElement element, String message) {
    return add(element.getTextRange(), "ERROR", message);
  }

  public Annotation createWarningAnnotation(TextRange range, String message) {
    return add(range, "WARNING", message);
  }

  public Annotation createWarningAnnotation(PsiElement element, String message) {
    return add(element.getTextRange(), "WARNING", message);
  }

  public Annotation createWarningAnnotation(ASTNode node, String message) {
    return add(node.getTextRange(), "WARNING", message);
  }

  public Annotation createInfoAnnotation(PsiElement element, String message) {
    return add(element.getTextRange(), "INFORMATION", message);
  }
}
