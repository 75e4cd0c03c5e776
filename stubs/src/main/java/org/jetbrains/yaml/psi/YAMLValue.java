// Stand-in for the YAML plug-in's YAMLValue: only what this plug-in calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

public interface YAMLValue extends PsiElement {
}
