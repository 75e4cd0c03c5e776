// Stand-in for the cucumber plug-in's GherkinScenarioOutlineImpl: "Scenario Outline:", its name and steps.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.cucumber.psi.GherkinScenarioOutline;

public class GherkinScenarioOutlineImpl extends GherkinScenarioImpl implements GherkinScenarioOutline {
  public GherkinScenarioOutlineImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String toString() {
    return "GherkinScenarioOutline:" + getScenarioName();
  }
}
