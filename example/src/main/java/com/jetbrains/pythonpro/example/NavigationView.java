package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.List;

/**
 * {@code navigate <path> <line>:<column>}: go to declaration from the caret: the reference of the innermost element
 * there that has one, and the element it resolves to.
 */
final class NavigationView {
  private NavigationView() {
  }

  static void show(Project project, List<String> args) {
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    for (PsiElement element = caret.file.findElementAt(caret.offset); element != null && !(element instanceof PsiFile);
         element = element.getParent()) {
      PsiReference reference = element.getReference();
      if (reference == null) continue;
      System.out.println("reference " + reference.getClass().getSimpleName() + " '" + reference.getCanonicalText() + "' of " + element);
      PsiElement target = reference.resolve();
      if (target == null) System.out.println("  resolves to nothing");
      else if (target instanceof PsiFile) System.out.println("  resolves to file " + ((PsiFile)target).getVirtualFile().getPath());
      else System.out.println("  resolves to " + target + " in " + target.getContainingFile().getName() + ": " + target.getText().lines().findFirst().orElse(""));
      return;
    }
    System.out.println("no reference at the caret");
  }
}
