// Stand-in for the host Python plug-in's PyResolveUtil: a dotted name resolved in a file (in the file: only names the
// file itself defines; in its scope: imports followed, then the members and submodules of what the name gives).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.python.psi.PyElement;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.List;

public final class PyResolveUtil {
  private PyResolveUtil() {
  }

  /**
   * Gives the processor the declarations visible at the element (here: the top-level names of its file) with the
   * given name, or all of them when the name is null.
   */
  public static void scopeCrawlUp(com.intellij.psi.scope.PsiScopeProcessor processor, PsiElement element, String name,
                                  PsiElement roof) {
    // The roof is ignored here; the host walks the enclosing scopes up to it.
    PsiFile file = element.getContainingFile();
    if (!(file instanceof PyFile)) return;
    for (PyElement declaration : ((PyFile)file).iterateNames()) {
      String declared = ((com.intellij.psi.PsiNamedElement)declaration).getName();
      if (name != null && !name.equals(declared)) continue;
      if (!processor.execute(declaration, com.intellij.psi.ResolveState.initial())) return;
    }
  }

  public static List<PsiElement> resolveQualifiedNameInFile(QualifiedName qualifiedName, PyFile file, TypeEvalContext context) {
    List<PsiElement> result = new ArrayList<>();
    // Dotted names give nothing here; the host resolves them component by component.
    if (qualifiedName.getComponentCount() != 1) return result;
    for (RatedResolveResult resolved : file.multiResolveName(qualifiedName.getLastComponent())) result.add(resolved.getElement());
    return result;
  }

  /** The first name among the file's top-level names and imports, each further one a member or submodule of it. */
  public static List<PsiElement> resolveQualifiedNameInScope(QualifiedName qualifiedName, PyFile file, TypeEvalContext context) {
    List<PsiElement> result = new ArrayList<>();
    if (qualifiedName.getComponentCount() == 0) return result;
    for (RatedResolveResult resolved : com.jetbrains.python.psi.impl.references.PyReferenceImpl.resolveInModule(file, qualifiedName.getFirstComponent())) {
      PsiElement element = resolved.getElement();
      for (String component : qualifiedName.getComponents().subList(1, qualifiedName.getComponentCount())) {
        if (element == null) break;
        element = ResolveImportUtil.resolveChild(com.jetbrains.python.psi.PyUtil.turnDirIntoInit(element), component, file, false, true, false);
      }
      if (element != null) result.add(element);
    }
    return result;
  }
}
