// Stand-in for the host Python plug-in's RootVisitor: told of each import root; returns whether to go on.
package com.jetbrains.python.psi.resolve;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

public interface RootVisitor {
  boolean visitRoot(VirtualFile root, Module module, Sdk sdk, boolean isModuleSource);
}
