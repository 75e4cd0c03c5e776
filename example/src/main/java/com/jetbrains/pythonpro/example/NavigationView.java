package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.List;

/**
 * {@code navigate <path> <line>:<column> [interpreter]}: go to declaration from the caret: all references at the caret
 * (those of the elements there whose range holds the caret, innermost first), and the element each resolves to. The
 * project gets the interpreter (default /usr/bin/python3) unless it has one.
 */
final class NavigationView {
  private NavigationView() {
  }

  static void show(Project project, List<String> args) {
    // The interpreter comes from the third argument when one is given.
    TypeView.interpreter(project, args, 2);
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    // The references come from the leaf element at the caret offset.
    List<PsiReference> references = Caret.referencesAt(caret.file.findElementAt(caret.offset), caret.offset);
    for (PsiReference reference : references) {
      System.out.println("reference " + reference.getClass().getSimpleName() + " '" + reference.getCanonicalText() + "' of " + reference.getElement());
      PsiElement target = reference.resolve();
      if (target == null) System.out.println("  resolves to nothing");
      else if (target instanceof PsiFile) System.out.println("  resolves to file " + ((PsiFile)target).getVirtualFile().getPath());
      else if (target instanceof PsiDirectory) System.out.println("  resolves to folder " + ((PsiDirectory)target).getVirtualFile().getPath());
      else System.out.println("  resolves to " + target + " in " + target.getContainingFile().getName() + ": " + target.getText().lines().findFirst().orElse(""));
    }
    // The message is printed only when no reference at all was found.
    if (!references.isEmpty()) return;
    System.out.println("no reference at the caret");
  }
}
