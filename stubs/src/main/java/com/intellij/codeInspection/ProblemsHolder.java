// Stand-in for the IDE host's ProblemsHolder: collects the problems an inspection's visitor registers.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final List<ProblemDescriptor> myResults = new ArrayList<>();
  private final InspectionManager myManager;
  private final PsiFile myFile;

  public ProblemsHolder() {
    this(null, null, false);
  }

  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
  }

  public InspectionManager getManager() {
    return myManager;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public void registerProblem(PsiElement element, String descriptionTemplate) {
    myResults.add(new ProblemDescriptor(element, descriptionTemplate));
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
    myResults.add(new ProblemDescriptor(element, descriptionTemplate, fixes));
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType,
                              LocalQuickFix... fixes) {
    // This stub drops the highlight type, while IntelliJ's ProblemsHolder passes it into the
    // descriptor it creates.
    registerProblem(element, descriptionTemplate, fixes);
  }

  public void registerProblem(ProblemDescriptor problemDescriptor) {
    myResults.add(problemDescriptor);
  }

  public List<ProblemDescriptor> getResults() {
    return myResults;
  }
}
