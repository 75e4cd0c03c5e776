// Stand-in for the host Python plug-in's PyInspectionVisitor: the visitor of a Python inspection, with its problems
// holder and a type evaluation context for the file.
package com.jetbrains.python.inspections;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.python.psi.types.TypeEvalContext;

public abstract class PyInspectionVisitor extends PyElementVisitor {
  private final ProblemsHolder myHolder;
  protected final TypeEvalContext myTypeEvalContext;

  public PyInspectionVisitor(ProblemsHolder holder, LocalInspectionToolSession session) {
    myHolder = holder;
    myTypeEvalContext = TypeEvalContext.codeAnalysis(null, session.getFile());
  }

  public PyInspectionVisitor(ProblemsHolder holder, TypeEvalContext context) {
    myHolder = holder;
    myTypeEvalContext = context;
  }

  /**
   * Builds a new context on every call; the real PyInspectionVisitor keeps one per session in its
   * user data, so visitors of one file share it.
   */
  public static TypeEvalContext getContext(LocalInspectionToolSession session) {
    return TypeEvalContext.codeAnalysis(session.getFile().getProject(), session.getFile());
  }

  protected ProblemsHolder getHolder() {
    return myHolder;
  }

  protected final void registerProblem(com.intellij.psi.PsiElement element, String message) {
    myHolder.registerProblem(element, message);
  }

  protected com.jetbrains.python.psi.resolve.PyResolveContext getResolveContext() {
    return com.jetbrains.python.psi.resolve.PyResolveContext.defaultContext(myTypeEvalContext);
  }
}
