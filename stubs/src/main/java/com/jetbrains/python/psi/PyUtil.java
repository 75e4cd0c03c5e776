// Stand-in for the host Python plug-in's PyUtil: only what this plug-in calls.
package com.jetbrains.python.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.jetbrains.python.psi.resolve.PyResolveContext;

import java.util.ArrayList;
import java.util.List;

public final class PyUtil {
  private PyUtil() {
  }

  public static <T> T as(Object o, Class<T> aClass) {
    return aClass.isInstance(o) ? aClass.cast(o) : null;
  }

  public static List<PsiElement> multiResolveTopPriority(PsiElement element, PyResolveContext resolveContext) {
    PsiReference reference = element instanceof PyReferenceExpression ? ((PyReferenceExpression)element).getReference(resolveContext) : null;
    return reference instanceof PsiPolyVariantReference ? multiResolveTopPriority((PsiPolyVariantReference)reference) : new ArrayList<>();
  }

  public static List<PsiElement> multiResolveTopPriority(PsiPolyVariantReference reference) {
    List<PsiElement> result = new ArrayList<>();
    for (ResolveResult resolveResult : reference.multiResolve(false)) {
      if (resolveResult.getElement() != null) result.add(resolveResult.getElement());
    }
    return result;
  }

  /** A directory is a package when it holds __init__.py (the stand-in knows no namespace packages). */
  public static boolean isPackage(com.intellij.psi.PsiDirectory directory, boolean checkSetupToolsPackages, PsiElement anchor) {
    return directory.getVirtualFile().findChild(com.jetbrains.python.PyNames.INIT_DOT_PY) != null;
  }
}
