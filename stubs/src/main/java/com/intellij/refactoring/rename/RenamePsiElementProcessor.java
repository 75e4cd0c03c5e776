// Stand-in for the IDE host's RenamePsiElementProcessor (extension point com.intellij.renamePsiElementProcessor): only
// what this plug-in calls or overrides.
package com.intellij.refactoring.rename;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.Map;

public abstract class RenamePsiElementProcessor {
  public static final ExtensionPointName<RenamePsiElementProcessor> EP_NAME = ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

  public abstract boolean canProcessElement(PsiElement element);

  /** Adds to allRenames the other elements renamed with this one, and their new names. */
  public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames) {
  }
}
