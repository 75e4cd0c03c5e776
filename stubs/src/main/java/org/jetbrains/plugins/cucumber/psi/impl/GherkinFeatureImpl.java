// Stand-in for the cucumber plug-in's GherkinFeatureImpl: "Feature:" and its scenarios.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

public class GherkinFeatureImpl extends ASTWrapperPsiElement implements GherkinFeature {
  public GherkinFeatureImpl(ASTNode node) {
    super(node);
  }

  @Override
  public GherkinStepsHolder[] getScenarios() {
    return findChildrenByClass(GherkinStepsHolder.class);
  }

  @Override
  public String toString() {
    return "GherkinFeature";
  }
}
