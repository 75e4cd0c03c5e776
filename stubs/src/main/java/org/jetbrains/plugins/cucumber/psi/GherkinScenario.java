// Stand-in for the cucumber plug-in's GherkinScenario: a scenario, or the feature's background.
package org.jetbrains.plugins.cucumber.psi;

public interface GherkinScenario extends GherkinStepsHolder {
  boolean isBackground();
}
