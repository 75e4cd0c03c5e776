// Stand-in for the cucumber plug-in's OptionalStepDefinitionExtensionPoint: a step extension that may decline to
// create step definitions.
package org.jetbrains.plugins.cucumber;

import com.intellij.psi.PsiElement;

public interface OptionalStepDefinitionExtensionPoint {
  boolean participateInStepDefinitionCreation(PsiElement anchor);
}
