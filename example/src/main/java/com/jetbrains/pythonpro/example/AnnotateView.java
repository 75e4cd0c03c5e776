package com.jetbrains.pythonpro.example;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

/**
 * {@code annotate <path>}: the annotators registered for the file's language run over each of its elements, as the
 * editor's highlighting pass does; prints each annotation (severity, range, the text there, message, colour key).
 */
final class AnnotateView {
  static final LanguageExtension<Annotator> ANNOTATORS = new LanguageExtension<>("com.intellij.annotator");

  private AnnotateView() {
  }

  static void show(Project project, List<String> args) {
    PsiFile file = Caret.of(project, args.get(0), "1:1").file;
    for (Annotation annotation : annotate(file)) {
      String text = file.getText().substring(annotation.getStartOffset(), annotation.getEndOffset());
      // At most 30 characters of the annotated text are printed, with newlines written as \n, so
      // each annotation stays on one line.
      System.out.println("  " + annotation + "  '" + (text.length() > 30 ? text.substring(0, 30) + "..." : text).replace("\n", "\\n") + "'");
    }
  }

  static List<Annotation> annotate(PsiFile file) {
    AnnotationHolder holder = new AnnotationHolder();
    // Each annotator walks the whole tree in turn. Annotations therefore come grouped by
    // annotator, then in document order.
    for (Annotator annotator : ANNOTATORS.allForLanguage(file.getLanguage())) visit(file, annotator, holder);
    return holder.getAnnotations();
  }

  private static void visit(PsiElement element, Annotator annotator, AnnotationHolder holder) {
    holder.setCurrentElement(element);
    annotator.annotate(element, holder);
    // This is a depth-first, pre-order walk over every child, whitespace and comments included.
    // Recursion depth follows the tree depth.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, annotator, holder);
  }
}
