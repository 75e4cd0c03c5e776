// Stand-in for the host Python plug-in's ResolveImportUtil: module resolution needs the Python engine, so no module
// resolves.
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;

import java.util.List;

public final class ResolveImportUtil {
  private ResolveImportUtil() {
  }

  public static List<PsiElement> resolveModule(QualifiedName name, PsiFile sourceFile, boolean importIsAbsolute, int relativeLevel) {
    return List.of();
  }

  public static List<PsiElement> multiResolveModuleInRoots(QualifiedName name, PsiElement foothold) {
    PsiFile file = foothold instanceof PsiFile ? (PsiFile)foothold : foothold.getContainingFile();
    return resolveModule(name, file, true, 0);
  }

  public static PsiElement resolveModuleInRoots(QualifiedName name, PsiElement foothold) {
    List<PsiElement> result = multiResolveModuleInRoots(name, foothold);
    return result.isEmpty() ? null : result.get(0);
  }

  /** The child of that name of a package folder or module; the stand-in looks in folders only. */
  public static PsiElement resolveChild(PsiElement parent, String referencedName, PsiFile containingFile,
                                        boolean fileOnly, boolean checkForPackage, boolean withoutStubs) {
    if (parent instanceof com.intellij.psi.PsiDirectory) {
      com.intellij.psi.PsiDirectory dir = (com.intellij.psi.PsiDirectory)parent;
      PsiFile file = dir.findFile(referencedName + ".py");
      if (file != null) return file;
      return fileOnly ? null : dir.findSubdirectory(referencedName);
    }
    if (parent instanceof com.jetbrains.python.psi.PyFile module && !fileOnly) {
      // a module's top-level class, function or variable of the name
      PsiElement member = module.findTopLevelClass(referencedName);
      if (member == null) member = module.findTopLevelFunction(referencedName);
      return member != null ? member : module.findTopLevelAttribute(referencedName);
    }
    return null;
  }
}
