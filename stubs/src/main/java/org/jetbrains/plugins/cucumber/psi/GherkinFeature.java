// Stand-in for the cucumber plug-in's GherkinFeature: a feature of a Gherkin file and its scenarios.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

public interface GherkinFeature extends PsiElement {
  GherkinStepsHolder[] getScenarios();
}
