// Stand-in for the YAML plug-in's YAMLKeyValue: only what this plug-in calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLKeyValue extends PsiElement {
  String getKeyText();

  YAMLValue getValue();

  String getValueText();
}
