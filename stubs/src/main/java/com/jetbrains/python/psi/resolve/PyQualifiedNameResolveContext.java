// Stand-in for the host Python plug-in's PyQualifiedNameResolveContext: where import names are resolved.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

public interface PyQualifiedNameResolveContext {
  Project getProject();

  Sdk getSdk();

  /** The same context, letting plain directories (no __init__.py) resolve as packages. */
  default PyQualifiedNameResolveContext copyWithPlainDirectories() {
    // This stub returns itself unchanged; the host returns a copy that accepts plain directories.
    return this;
  }

  /** The same context, letting the last component resolve to a module's member as well. */
  default PyQualifiedNameResolveContext copyWithMembers() {
    PyQualifiedNameResolveContext context = this;
    return new PyQualifiedNameResolveContext() {
      @Override public Project getProject() { return context.getProject(); }

      @Override public Sdk getSdk() { return context.getSdk(); }

      @Override public com.intellij.psi.PsiFile getFootholdFile() { return context.getFootholdFile(); }

      @Override public boolean getWithMembers() { return true; }
    };
  }

  /** Whether the last component may resolve to a module's member (see {@link #copyWithMembers()}). */
  default boolean getWithMembers() {
    return false;
  }

  /** The file the import is written in, if known. */
  default com.intellij.psi.PsiFile getFootholdFile() {
    return null;
  }
}
