// Stand-in for the IDE host's CommonDataKeys: only the keys this plug-in asks for.
package com.intellij.openapi.actionSystem;

import com.intellij.pom.Navigatable;

public class CommonDataKeys {
  public static final DataKey<Navigatable[]> NAVIGATABLE_ARRAY = DataKey.create("NavigatableArray");
  public static final DataKey<com.intellij.openapi.project.Project> PROJECT = DataKey.create("project");
  public static final DataKey<com.intellij.psi.PsiElement> PSI_ELEMENT = DataKey.create("psi.Element");
  public static final DataKey<com.intellij.psi.PsiFile> PSI_FILE = DataKey.create("psi.File");
  public static final DataKey<com.intellij.openapi.vfs.VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
}
