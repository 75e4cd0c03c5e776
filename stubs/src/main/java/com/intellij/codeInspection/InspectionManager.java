// Stand-in for the IDE host's InspectionManager: only what this plug-in calls.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public class InspectionManager {
  private final Project myProject;

  public InspectionManager(Project project) {
    myProject = project;
  }

  public static InspectionManager getInstance(Project project) {
    return project.getService(InspectionManager.class);
  }

  public ProblemDescriptor createProblemDescriptor(com.intellij.psi.PsiElement psiElement, com.intellij.openapi.util.TextRange rangeInElement,
                                                   String descriptionTemplate, ProblemHighlightType highlightType,
                                                   boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptor(psiElement, descriptionTemplate, fixes);
  }

  public ProblemDescriptor createProblemDescriptor(com.intellij.psi.PsiElement psiElement, String descriptionTemplate, boolean onTheFly,
                                                   LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
    return new ProblemDescriptor(psiElement, descriptionTemplate, fixes);
  }

  /**
   * This stub keeps only the start element, the text and the fixes. It drops the end element,
   * range, highlight type and flags that IntelliJ's descriptors carry.
   */
  public ProblemDescriptor createProblemDescriptor(com.intellij.psi.PsiElement startElement, com.intellij.psi.PsiElement endElement,
                                                   String descriptionTemplate, ProblemHighlightType highlightType, boolean onTheFly,
                                                   LocalQuickFix... fixes) {
    return new ProblemDescriptor(startElement, descriptionTemplate, fixes);
  }

  public ProblemDescriptor createProblemDescriptor(com.intellij.psi.PsiElement psiElement, String descriptionTemplate,
                                                   boolean showTooltip, ProblemHighlightType highlightType, boolean onTheFly,
                                                   LocalQuickFix... fixes) {
    return new ProblemDescriptor(psiElement, descriptionTemplate, fixes);
  }

  public Project getProject() {
    return myProject;
  }
}
