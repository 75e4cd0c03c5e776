/*
 * Resolves the scenario-name argument of a scenario decorator to a scenario in the feature file
 * named by the decorator's first argument, and offers that file's scenario names as completions.
 * Each method rebuilds the scenario list from the decorator through the scenarios property.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference
import com.jetbrains.python.PyStringLiteralReference
import com.jetbrains.python.psi.PyStringLiteralExpression
import org.jetbrains.plugins.cucumber.psi.GherkinFile
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder

/**
 * Implementation of references inside pytest_bdd scenario decorators
 */
internal class PyTestBDDScenarioReference(element: PyStringLiteralExpression) : PyStringLiteralReference(element) {
  override fun resolve(): PsiElement? {
    return scenarios.find { it.scenarioName == myStringLiteral.stringValue }
  }

  /**
   * When no scenarios are found, for example because the feature file does not resolve, the name
   * is not reported as unresolved.
   */
  override fun isSoft(): Boolean {
    return scenarios.isEmpty()
  }

  override fun getVariants(): Array<Any> {
    val escaper = StringUtil.escaper(true, "\"'")
    return scenarios.map { LookupElementBuilder.createWithSmartPointer(escaper.`fun`(it.scenarioName), it) }.toTypedArray()
  }


  private val scenarios: List<GherkinStepsHolder>
    get() {
      // Takes the last file reference of the path, which is the file itself rather than a
      // directory segment, then collects the scenarios of all features in it.
      return myStringLiteral.findDecoratorByItsArgument()
        ?.let { ScenarioDecoratorInfo(it) }
        ?.featureFile
        ?.references
        ?.filterIsInstance<FileReference>()
        ?.lastOrNull()
        ?.resolve()
        ?.let { it as? GherkinFile }
        ?.features
        ?.flatMap { it.scenarios.asList() }
             ?: emptyList()
    }
}
