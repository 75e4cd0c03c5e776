// Stand-in for the IDE host's ProblemsHolder: collects the problems an inspection's visitor registers.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final List<ProblemDescriptor> myResults = new ArrayList<>();

  public void registerProblem(PsiElement element, String descriptionTemplate) {
    myResults.add(new ProblemDescriptor(element, descriptionTemplate));
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
    myResults.add(new ProblemDescriptor(element, descriptionTemplate, fixes));
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType,
                              LocalQuickFix... fixes) {
    registerProblem(element, descriptionTemplate, fixes);
  }

  public List<ProblemDescriptor> getResults() {
    return myResults;
  }
}
