// Stand-in for the cucumber plug-in's GherkinStep: a step line of a Gherkin scenario.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface GherkinStep extends PsiElement {
  /** The step's text after its keyword. */
  default String getStepName() {
    return null;
  }

  /** The keyword (Given, When, Then, And, But, *). */
  default PsiElement getKeyword() {
    return null;
  }

  /** The step definitions of the registered step extensions that match this step. */
  default Collection<AbstractStepDefinition> findDefinitions() {
    List<AbstractStepDefinition> result = new ArrayList<>();
    Module module = ModuleUtilCore.findModuleForPsiElement(this);
    String name = getStepName();
    if (module == null || name == null) return result;
    for (CucumberJvmExtensionPoint extension : CucumberJvmExtensionPoint.EP_NAME.getExtensionList()) {
      for (AbstractStepDefinition definition : extension.loadStepsFor(getContainingFile(), module)) {
        if (definition.matches(name) && definition.supportsStep(this)) result.add(definition);
      }
    }
    return result;
  }
}
