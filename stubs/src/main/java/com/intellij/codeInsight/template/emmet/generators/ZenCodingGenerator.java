// Stand-in for the IDE host's ZenCodingGenerator: only what this plug-in calls.
package com.intellij.codeInsight.template.emmet.generators;

import com.intellij.openapi.options.Configurable;
import com.intellij.psi.PsiElement;

public abstract class ZenCodingGenerator {
  public abstract boolean isMyContext(PsiElement context, boolean wrapping);

  public Configurable createConfigurable() {
    return null;
  }
}
