// Stand-in for the cucumber plug-in's GherkinScenarioOutline: a scenario run once per row of its examples.
package org.jetbrains.plugins.cucumber.psi;

public interface GherkinScenarioOutline extends GherkinStepsHolder {
}
