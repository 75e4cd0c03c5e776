package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code type <path> <line>:<column>}: the inferred type of the expression at the caret (as a type tooltip shows
 * it), and the members its type offers to completion after a dot.
 */
final class TypeView {
  private TypeView() {
  }

  static void show(Project project, List<String> args) {
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    PsiElement element = caret.file.findElementAt(caret.offset);
    while (element != null && !(element instanceof PyTypedElement)) element = element.getParent();
    if (element == null) {
      System.out.println("no expression at the caret");
      return;
    }
    PyType type = TypeEvalContext.codeInsightFallback(project).getType((PyTypedElement)element);
    System.out.println(element + " '" + element.getText() + "': " +
                       (type == null ? "type unknown" : type.getName() + " (" + type.getClass().getSimpleName() + ")"));
    if (type != null) {
      List<String> members = new ArrayList<>();
      for (Object variant : type.getCompletionVariants("", element, new ProcessingContext())) members.add(variant.toString());
      System.out.println("members: " + members);
    }
  }
}
