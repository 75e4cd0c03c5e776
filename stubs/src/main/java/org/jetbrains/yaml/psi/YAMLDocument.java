// Stand-in for the YAML plug-in's YAMLDocument: only what this plug-in calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLDocument extends PsiElement {
  YAMLValue getTopLevelValue();
}
