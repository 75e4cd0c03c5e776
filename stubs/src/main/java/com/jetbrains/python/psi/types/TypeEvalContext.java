// Stand-in for the host Python plug-in's TypeEvalContext: asks typed elements for their types.
package com.jetbrains.python.psi.types;

import com.intellij.psi.PsiFile;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyCallable;

public final class TypeEvalContext {
  /** Passed to PyTypedElement.getType so that only a context can ask for a type. */
  public static final class Key {
    private Key() {
    }
  }

  private static final Key KEY = new Key();

  private TypeEvalContext() {
  }

  public static TypeEvalContext codeInsightFallback(Project project) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext codeAnalysis(Project project, PsiFile origin) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext userInitiated(Project project, PsiFile origin) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext deepCodeInsight(Project project) {
    return new TypeEvalContext();
  }

  public static TypeEvalContext codeCompletion(Project project, PsiFile origin) {
    return new TypeEvalContext();
  }

  public PyType getType(PyTypedElement element) {
    return element.getType(this, KEY);
  }

  public boolean allowDataFlow(PsiElement element) {
    return true;
  }

  /** The stand-in keeps no stubs: types are always read from the AST. */
  public boolean maySwitchToAST(PsiElement element) {
    return true;
  }

  /** Return types are not inferred here. */
  public PyType getReturnType(PyCallable callable) {
    return null;
  }
}
