// Stand-in for the host Python plug-in's PyResolveImportUtil: import resolution needs the Python engine, which the
// stand-in lacks; a name resolves through the registered import resolvers, else to the package or module under the
// project folder, else under the paths of the context's interpreter (its sys.path, asked once per interpreter).
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import java.util.List;

public class PyResolveImportUtil {
  public static PyQualifiedNameResolveContext fromSdk(Project project, Sdk sdk) {
    return new PyQualifiedNameResolveContext() {
      @Override public Project getProject() { return project; }

      @Override public Sdk getSdk() { return sdk; }
    };
  }

  public static PyQualifiedNameResolveContext fromFoothold(PsiElement foothold) {
    return new PyQualifiedNameResolveContext() {
      @Override public Project getProject() { return foothold.getProject(); }

      /** As the host: the interpreter of the foothold's module, else the project's. */
      @Override public Sdk getSdk() { return com.jetbrains.python.sdk.PythonSdkUtil.findPythonSdk(foothold); }

      @Override public com.intellij.psi.PsiFile getFootholdFile() { return foothold.getContainingFile(); }
    };
  }

  /** What the registered import resolvers give, else the package or module the name gives under the project folder. */
  public static List<PsiElement> resolveQualifiedName(QualifiedName name, PyQualifiedNameResolveContext context) {
    List<PsiElement> result = new java.util.ArrayList<>();
    for (com.jetbrains.python.psi.impl.PyImportResolver resolver :
      com.intellij.openapi.extensions.ExtensionPointName.<com.jetbrains.python.psi.impl.PyImportResolver>create("Pythonid.importResolver").getExtensionList()) {
      PsiElement resolved = resolver.resolveImportReference(name, context, true);
      if (resolved != null) result.add(resolved);
    }
    if (!result.isEmpty()) return result;
    // Only the project folder serves as a root here; the host searches every module's content and
    // source roots.
    com.intellij.openapi.vfs.VirtualFile root = context.getProject().getBaseDir();
    String path = String.join("/", name.getComponents());
    com.intellij.openapi.vfs.VirtualFile file = root == null ? null : root.findFileByRelativePath(path);
    if (file == null && root != null) file = root.findFileByRelativePath(path + ".py");
    com.intellij.psi.PsiManager manager = com.intellij.psi.PsiManager.getInstance(context.getProject());
    for (String sdkPath : file != null ? List.<String>of() : sdkPaths(context.getSdk())) {
      com.intellij.openapi.vfs.VirtualFile sdkRoot = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(sdkPath);
      if (sdkRoot == null) continue;
      file = sdkRoot.findFileByRelativePath(path);
      if (file == null) file = sdkRoot.findFileByRelativePath(path + ".py");
      if (file != null) break;
    }
    PsiElement element = file == null ? null : file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
    if (element == null && context.getWithMembers()) element = resolveTopLevelMember(name, context);
    // This stub gives at most one element, from the first root that has the name; the host returns
    // a match from every import root.
    return element == null ? List.of() : List.of(element);
  }

  /** The sys.path folders of a local interpreter, none for another SDK. */
  private static List<String> sdkPaths(Sdk sdk) {
    String home = sdk == null ? null : sdk.getHomePath();
    return home == null ? List.of() : com.jetbrains.python.psi.impl.PyTargetExpressionImpl.importPaths(home);
  }

  public static PyQualifiedNameResolveContext fromModule(com.intellij.openapi.module.Module module) {
    return fromSdk(module.getProject(), com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getSdk());
  }

  /** A top-level member (or submodule) of the module the name without its last part gives. */
  public static PsiElement resolveTopLevelMember(QualifiedName name, PyQualifiedNameResolveContext context) {
    if (name.getComponentCount() < 2) return null;
    for (PsiElement module : resolveQualifiedName(name.removeLastComponent(), context)) {
      PsiElement member = ResolveImportUtil.resolveChild(com.jetbrains.python.psi.PyUtil.turnDirIntoInit(module), name.getLastComponent(), null, false, true, false);
      if (member != null) return member;
    }
    return null;
  }
}
