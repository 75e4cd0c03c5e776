// Stand-in for the host Python plug-in's RootVisitorHost: visits the import roots an element sees (the project folder
// here, the stand-in's one root).
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.module.ModuleUtil;
import com.intellij.psi.PsiElement;

public final class RootVisitorHost {
  private RootVisitorHost() {
  }

  public static void visitRoots(PsiElement element, RootVisitor visitor) {
    com.intellij.openapi.vfs.VirtualFile root = element.getProject().getBaseDir();
    if (root != null) visitor.visitRoot(root, ModuleUtil.findModuleForPsiElement(element), null, true);
  }
}
