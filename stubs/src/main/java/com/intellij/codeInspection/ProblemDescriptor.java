// Stand-in for the IDE host's ProblemDescriptor: a problem's element and text.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

/**
 * This stub is a concrete class, while in IntelliJ ProblemDescriptor is an interface.
 */
public class ProblemDescriptor {
  public static final ProblemDescriptor[] EMPTY_ARRAY = new ProblemDescriptor[0];

  private final PsiElement myElement;
  private final String myDescription;
  private final LocalQuickFix[] myFixes;

  public ProblemDescriptor(PsiElement element, String description) {
    this(element, description, LocalQuickFix.EMPTY_ARRAY);
  }

  public ProblemDescriptor(PsiElement element, String description, LocalQuickFix[] fixes) {
    myElement = element;
    myDescription = description;
    myFixes = fixes;
  }

  public LocalQuickFix[] getFixes() {
    return myFixes;
  }

  public PsiElement getPsiElement() {
    return myElement;
  }

  public String getDescriptionTemplate() {
    return myDescription;
  }
}
