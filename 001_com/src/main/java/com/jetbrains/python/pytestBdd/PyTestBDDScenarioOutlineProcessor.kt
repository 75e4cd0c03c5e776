/*
 * Builds a Python regex from a step definition's string by replacing each
 * scenarioOutlineParamRegex match with a lazy group made of ?P and the matched text.
 */
package com.jetbrains.python.pytestBdd

import com.jetbrains.python.gherkin.PyStepDefinition
import com.jetbrains.python.gherkin.matchers.PyBDDProcessor
import com.jetbrains.python.psi.types.TypeEvalContext

internal object PyTestBDDScenarioOutlineProcessor : PyBDDProcessor {
  override fun getPythonRegexp(definition: PyStepDefinition, context: TypeEvalContext): String? {
    return definition.getAsString(context)?.replace(scenarioOutlineParamRegex, "(?P$0.+?)")
  }
}
