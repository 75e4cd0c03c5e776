// Stand-in for the YAML plug-in's YAMLSequenceItem: only what this plug-in calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLSequenceItem extends PsiElement {
  YAMLValue getValue();

  default java.util.Collection<YAMLKeyValue> getKeysValues() {
    return getValue() instanceof YAMLMapping mapping ? mapping.getKeyValues() : java.util.List.of();
  }
}
