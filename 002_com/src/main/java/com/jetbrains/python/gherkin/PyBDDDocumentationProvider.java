/*
 * Supplies a fixed quick-info text from the plugin's message bundle when the element is a Gherkin
 * step, and null for any other element.
 */
package com.jetbrains.python.gherkin;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.documentation.PythonDocumentationQuickInfoProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

public class PyBDDDocumentationProvider implements PythonDocumentationQuickInfoProvider {
  @Override
  public @Nullable String getQuickInfo(@NotNull PsiElement originalElement) {
    if (originalElement instanceof GherkinStep) {
      return PyBDDBundle.message("com.jetbrains.python.gherkin.step_quick_info");
    }
    return null;
  }
}
