// Stand-in for the cucumber plug-in's GherkinStepsHolder: a scenario (or background) of a Gherkin feature.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

public interface GherkinStepsHolder extends PsiElement {
  String getScenarioName();

  default GherkinStep[] getSteps() {
    return new GherkinStep[0];
  }
}
