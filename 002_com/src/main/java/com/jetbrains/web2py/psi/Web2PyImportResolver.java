/*
 * Resolves Python imports against a web2py application's "modules" directory. In a
 * single-application project, the base directory's "modules" is used. In a full web2py project,
 * the resolver walks up from the importing file to the directory just below "applications" (or
 * just below the project base) and uses that directory's "modules". A dotted name is tried first
 * as a ".py" file, then as a package directory.
 */
package com.jetbrains.web2py.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.impl.PyImportResolver;
import com.jetbrains.python.psi.resolve.PyQualifiedNameResolveContext;
import com.jetbrains.web2py.Web2PyUtils;

import org.jetbrains.annotations.Nullable;

public class Web2PyImportResolver implements PyImportResolver {
  public Web2PyImportResolver() {
  }

  @Nullable
  @Override
  public PsiElement resolveImportReference(QualifiedName name, PyQualifiedNameResolveContext context, boolean withRoots) {
    Project project = context.getProject();
    // For example, the name a.b becomes the relative path "a/b".
    String nameString = name.join("/");
    VirtualFile modules = null;
    if (Web2PyUtils.isWeb2PyApp(project))
      modules = project.getBaseDir().findChild("modules");
    else if (Web2PyUtils.isWeb2PyProject(project)) {
      PsiFileSystemItem file = context.getFootholdFile();
      // Without a file to start from, there is no way to tell which application is meant, so
      // nothing resolves.
      if (file == null) return null;
      PsiDirectory parent = (PsiDirectory)file.getParent();
      // For example, starting at applications/shop/controllers/x.py, the walk stops when parent is
      // "applications", leaving file as "shop", so "shop/modules" is searched.
      while (parent != null && !Comparing.equal(parent.getVirtualFile(), project.getBaseDir())) {
        if (parent.getName().equals("applications")) break;
        file = parent;
        parent = parent.getParent();
      }
      VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile != null)
        modules = virtualFile.findChild("modules");
    }
    if (modules != null) {
      // Given "a/b", the file "a/b.py" is preferred over a directory "a/b"; if neither exists, the
      // result is null.
      VirtualFile path = modules.findFileByRelativePath(nameString + ".py");
      if (path != null) {
        return PsiManager.getInstance(project).findFile(path);
      }
      path = modules.findFileByRelativePath(nameString);
      if (path != null) {
        return PsiManager.getInstance(project).findDirectory(path);
      }
    }
    return null;
  }
}
