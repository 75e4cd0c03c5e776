// Stand-in for the host Python plug-in's ResolveImportUtil: a module by qualified name (absolute: under the project
// folder, else on the interpreter's import path; relative: from the folder of the file), and the child of a package
// or module (a member, including the names its imports bring in, else a submodule or subpackage).
package com.jetbrains.python.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.QualifiedName;

import java.util.List;

public final class ResolveImportUtil {
  private ResolveImportUtil() {
  }

  /** The package (folder) or module the name gives; relativeLevel 1 starts in the folder of the file, 2 its parent... */
  public static List<PsiElement> resolveModule(QualifiedName name, PsiFile sourceFile, boolean importIsAbsolute, int relativeLevel) {
    if (name == null || sourceFile == null) return List.of();
    if (relativeLevel <= 0) {
      List<PsiElement> result = PyResolveImportUtil.resolveQualifiedName(name, PyResolveImportUtil.fromFoothold(sourceFile));
      if (!result.isEmpty() || importIsAbsolute) return result;
    }
    PsiElement folder = sourceFile.getOriginalFile().getContainingDirectory();
    for (int i = 1; i < relativeLevel && folder != null; i++) folder = ((com.intellij.psi.PsiDirectory)folder).getParentDirectory();
    for (String component : name.getComponents()) {
      if (folder == null) break;
      folder = resolveChild(com.jetbrains.python.psi.PyUtil.turnDirIntoInit(folder), component, sourceFile, true, true, false);
    }
    return folder == null ? List.of() : List.of(folder);
  }

  public static List<PsiElement> multiResolveModuleInRoots(QualifiedName name, PsiElement foothold) {
    PsiFile file = foothold instanceof PsiFile ? (PsiFile)foothold : foothold.getContainingFile();
    return resolveModule(name, file, true, 0);
  }

  public static PsiElement resolveModuleInRoots(QualifiedName name, PsiElement foothold) {
    List<PsiElement> result = multiResolveModuleInRoots(name, foothold);
    return result.isEmpty() ? null : result.get(0);
  }

  /**
   * The child of that name of a package folder or module: a module's top-level name (also one its imports bring in)
   * unless fileOnly, else, for a folder or a package's __init__.py, the submodule or subpackage of the name.
   */
  public static PsiElement resolveChild(PsiElement parent, String referencedName, PsiFile containingFile,
                                        boolean fileOnly, boolean checkForPackage, boolean withoutStubs) {
    if (parent instanceof com.jetbrains.python.psi.PyFile module && !fileOnly) {
      List<RatedResolveResult> members = com.jetbrains.python.psi.impl.references.PyReferenceImpl.resolveInModule(module, referencedName);
      if (!members.isEmpty()) return members.get(0).getElement();
    }
    com.intellij.psi.PsiDirectory dir = parent instanceof com.intellij.psi.PsiDirectory ? (com.intellij.psi.PsiDirectory)parent
      : parent instanceof PsiFile file && "__init__.py".equals(file.getName()) ? file.getOriginalFile().getContainingDirectory() : null;
    if (dir == null) return null;
    PsiFile file = dir.findFile(referencedName + ".py");
    return file != null ? file : dir.findSubdirectory(referencedName);
  }
}
