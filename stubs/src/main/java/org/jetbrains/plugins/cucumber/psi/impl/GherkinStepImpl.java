// Stand-in for the cucumber plug-in's GherkinStepImpl: a step's keyword and text.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.cucumber.psi.GherkinParserDefinition;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class GherkinStepImpl extends ASTWrapperPsiElement implements GherkinStep {
  public GherkinStepImpl(ASTNode node) {
    super(node);
  }

  @Override
  public PsiElement getKeyword() {
    return getNode().getFirstChildNode().getPsi();
  }

  @Override
  public String getStepName() {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == GherkinParserDefinition.TEXT) return child.getText();
    }
    return "";
  }

  @Override
  public String toString() {
    return "GherkinStep:" + getStepName();
  }
}
