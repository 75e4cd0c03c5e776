// Stand-in for the host Python plug-in's PyModuleMembersProvider (extension point
// Pythonid.pyModuleMembersProvider): members that plug-ins add to modules, by module qualified name.
package com.jetbrains.python.psi.types;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyFile;

import java.util.Collection;
import java.util.Collections;

public abstract class PyModuleMembersProvider {
  public static final ExtensionPointName<PyModuleMembersProvider> EP_NAME = ExtensionPointName.create("Pythonid.pyModuleMembersProvider");

  public Collection<PyCustomMember> getMembers(PyFile module, TypeEvalContext context) {
    return getMembers(module, com.jetbrains.python.psi.resolve.PointInImport.NONE, context);
  }

  /** The members added to the module, found by its qualified name (its path from the project root). */
  public Collection<PyCustomMember> getMembers(PyFile module, com.jetbrains.python.psi.resolve.PointInImport point,
                                               TypeEvalContext context) {
    VirtualFile file = module.getVirtualFile();
    // Named by its path under the project base directory here; the plug-in uses the shortest
    // importable name instead.
    VirtualFile root = module.getProject().getBaseDir();
    if (file == null || root == null || !file.getPath().startsWith(root.getPath() + "/")) return Collections.emptyList();
    String path = file.getPath().substring(root.getPath().length() + 1);
    path = path.substring(0, path.lastIndexOf('.'));
    if (path.endsWith("/__init__")) path = path.substring(0, path.length() - "/__init__".length());
    return getMembersByQName(module, path.replace('/', '.'), context);
  }

  protected Collection<PyCustomMember> getMembersByQName(PyFile module, String qName) {
    return Collections.emptyList();
  }

  protected Collection<PyCustomMember> getMembersByQName(PyFile module, String qName, TypeEvalContext context) {
    return getMembersByQName(module, qName);
  }
}
