// Stand-in for the IDE host's LocalInspectionTool: names, and the visitor run over every element of a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool {
  public String getShortName() {
    // Unlike the IDE, which drops a trailing "Inspection", this stub keeps the whole simple name.
    return getClass().getSimpleName();
  }

  public String getDisplayName() {
    return getShortName();
  }

  public String getGroupDisplayName() {
    return "";
  }

  public boolean isEnabledByDefault() {
    return false;
  }

  /** The visitor of an inspection that checks whole files: visiting the file adds what checkFile finds. */
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitElement(com.intellij.psi.PsiElement element) {
        if (!(element instanceof com.intellij.psi.PsiFile)) return;
        ProblemDescriptor[] problems = checkFile((com.intellij.psi.PsiFile)element, holder.getManager(), isOnTheFly);
        if (problems != null) for (ProblemDescriptor problem : problems) holder.registerProblem(problem);
      }
    };
  }

  public ProblemDescriptor[] checkFile(com.intellij.psi.PsiFile file, InspectionManager manager, boolean isOnTheFly) {
    return null;
  }

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }
}
