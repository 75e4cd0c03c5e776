// Stand-in for the cucumber plug-in's GherkinScenarioImpl: "Scenario:" or "Background:", its name and steps.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.cucumber.psi.GherkinParserDefinition;
import org.jetbrains.plugins.cucumber.psi.GherkinScenario;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class GherkinScenarioImpl extends ASTWrapperPsiElement implements GherkinScenario {
  public GherkinScenarioImpl(ASTNode node) {
    super(node);
  }

  /**
   * Only the English "Background:" counts here; the cucumber plug-in checks the keyword token's
   * type instead.
   */
  @Override
  public boolean isBackground() {
    return getNode().getFirstChildNode().getText().equals("Background:");
  }

  /** The text after the keyword on the scenario's line. */
  @Override
  public String getScenarioName() {
    ASTNode next = getNode().getFirstChildNode().getTreeNext();
    while (next != null && next.getElementType() != GherkinParserDefinition.TEXT && next.getElementType() != GherkinParserDefinition.KEYWORD) {
      next = next.getTreeNext();
    }
    return next != null && next.getElementType() == GherkinParserDefinition.TEXT ? next.getText() : "";
  }

  @Override
  public GherkinStep[] getSteps() {
    return findChildrenByClass(GherkinStep.class);
  }

  @Override
  public String toString() {
    return "GherkinScenario:" + getScenarioName();
  }
}
