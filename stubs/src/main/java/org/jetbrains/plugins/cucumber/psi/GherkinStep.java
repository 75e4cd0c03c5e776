// Stand-in for the cucumber plug-in's GherkinStep: a step line of a Gherkin scenario.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.PsiElement;

public interface GherkinStep extends PsiElement {
}
