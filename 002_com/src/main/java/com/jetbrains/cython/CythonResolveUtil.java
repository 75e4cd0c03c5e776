package com.jetbrains.cython;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonNamedElement;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Finds the Cython files that cimport and include statements name: modules as definition (.pxd), implementation
 * (.pyx) or include (.pxi) files, looked up first beside the file that names them, then from the project root.
 */
public final class CythonResolveUtil {
  private CythonResolveUtil() {
  }

  /** The kinds of Cython files, by extension. */
  public enum CythonFileType {
    /**
     * Declaration order is the order findModule tries extensions, because EnumSet iterates in that
     * order: .pxd before .pyx before .pxi.
     */
    DEFINITION(CythonNames.DEFINITION_EXT),
    REGULAR(CythonNames.REGULAR_EXT),
    INCLUDE(CythonNames.INCLUDE_EXT);

    private final String myExtension;

    CythonFileType(String extension) {
      myExtension = extension;
    }

    public String getExtension() {
      return myExtension;
    }
  }

  /**
   * The module named by container + name as a file of one of the given kinds (a package's definition is its
   * __init__.pxd). When there is no such module and lookInContainer is set, the declaration of the name in the
   * container module's file. Null when nothing is found.
   */
  public static PsiElement getImportedElement(QualifiedName containerOrNull, QualifiedName name, PsiElement foothold,
                                              EnumSet<CythonFileType> types, boolean lookInContainer) {
    final Project project = foothold.getProject();
    // The file's own folder comes before the project root, so a module beside the file shadows one
    // at the root.
    final List<VirtualFile> roots = getIncludePath(foothold, true);
    final List<String> components = new ArrayList<>();
    // Example: container a.b and name c give the components a, b, c.
    if (containerOrNull != null) components.addAll(containerOrNull.getComponents());
    components.addAll(name.getComponents());
    // The full path as a module wins over a declaration of that name inside the container.
    final CythonFile module = toCythonFile(project, findModule(roots, components, types));
    if (module != null) return module;
    if (containerOrNull != null && lookInContainer) {
      // The container itself must be a file of one of the requested kinds.
      final CythonFile container = toCythonFile(project, findModule(roots, containerOrNull.getComponents(), types));
      if (container != null) {
        CythonNamedElement found = null;
        for (CythonNamedElement element : container.getCythonNamedElements()) {
          // Compared with the whole dotted text of name, so a name of more than one component
          // never matches a declaration.
          if (!name.toString().equals(element.getName())) continue;
          found = element;
          // A full declaration ends the search; a forward declaration is kept only until another
          // match follows, so without a full one the last forward declaration is returned.
          if (!element.isForwardDeclaration()) break;
        }
        // Null when the container exists but declares no such name.
        return found;
      }
    }
    return null;
  }

  private static VirtualFile findModule(List<VirtualFile> roots, List<String> components, EnumSet<CythonFileType> types) {
    // Components a, b give the path a/b; each kind then adds a dot and its extension.
    final String path = String.join("/", components);
    for (CythonFileType type : types) {
      VirtualFile file = findFile(roots, path + "." + type.getExtension());
      if (file != null) return file;
    }
    // The package's __init__ file is tried only after every plain file, and only when definitions
    // are requested.
    if (types.contains(CythonFileType.DEFINITION)) {
      return findFile(roots, path + "/" + CythonNames.DEFINITION_PACKAGE_INIT);
    }
    return null;
  }

  /**
   * The folders searched for modules and included files: the folder of the element's file (when
   * withOwnDirectory is set), then the project root.
   */
  public static List<VirtualFile> getIncludePath(PsiElement element, boolean withOwnDirectory) {
    final List<VirtualFile> result = new ArrayList<>();
    final PsiFile file = element.getContainingFile();
    if (withOwnDirectory && file != null) {
      // The original file is used so that a copied or injected PSI file still finds its folder on
      // disk.
      final VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
      if (virtualFile != null && virtualFile.getParent() != null) result.add(virtualFile.getParent());
    }
    final Project project = element.getProject();
    // No root entry when the project has no base folder.
    final VirtualFile root = project != null ? project.getBaseDir() : null;
    // The root is not added twice when the file sits directly in it.
    if (root != null && !result.contains(root)) result.add(root);
    return result;
  }

  /** The first file at the relative path under one of the folders, or null. */
  public static VirtualFile findFile(List<VirtualFile> path, String relativePath) {
    // A null or empty path finds nothing instead of resolving to the folder itself.
    if (relativePath == null || relativePath.isEmpty()) return null;
    for (VirtualFile folder : path) {
      final VirtualFile file = folder.findFileByRelativePath(relativePath);
      // Directories are skipped, so a folder named like a module file does not match.
      if (file != null && !file.isDirectory()) return file;
    }
    return null;
  }

  public static CythonFile toCythonFile(Project project, VirtualFile file) {
    if (file == null) return null;
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // Null when there is no file, or when its PSI is not a Cython file.
    return psiFile instanceof CythonFile ? (CythonFile)psiFile : null;
  }
}
