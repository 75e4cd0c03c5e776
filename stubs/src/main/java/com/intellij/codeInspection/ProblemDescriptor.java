// Stand-in for the IDE host's ProblemDescriptor: a problem's element and text.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public class ProblemDescriptor {
  private final PsiElement myElement;
  private final String myDescription;

  public ProblemDescriptor(PsiElement element, String description) {
    myElement = element;
    myDescription = description;
  }

  public PsiElement getPsiElement() {
    return myElement;
  }

  public String getDescriptionTemplate() {
    return myDescription;
  }
}
