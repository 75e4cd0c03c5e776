// Stand-in for the host Python plug-in's PyResolveUtil: a dotted name resolved in a file (here only names the file
// itself defines; imports are not followed).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

public final class PyResolveUtil {
  private PyResolveUtil() {
  }

  public static List<PsiElement> resolveQualifiedNameInFile(QualifiedName qualifiedName, PyFile file, TypeEvalContext context) {
    List<PsiElement> result = new ArrayList<>();
    if (qualifiedName.getComponentCount() != 1) return result;
    for (RatedResolveResult resolved : file.multiResolveName(qualifiedName.getLastComponent())) result.add(resolved.getElement());
    return result;
  }
}
