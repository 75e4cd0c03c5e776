/*
 * Step definition for pytest-bdd decorators. It picks a matcher, falls back to the outline
 * processor when the step text holds outline parameters, and reads type converters from a dict
 * argument. getTypeMappings evaluates that dict with PyEvaluator and maps each string key to the
 * inferred type of its value. A missing file, call, decorator or argument yields an empty map.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.gherkin.PyStepDefinition
import com.jetbrains.python.gherkin.matchers.PyBDDMatcher
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.PyTypedElement
import com.jetbrains.python.psi.impl.PyEvaluator
import com.jetbrains.python.psi.types.PyType
import com.jetbrains.python.psi.types.TypeEvalContext

internal class PyTestBDDStepDefinition(decorator: PyDecorator, evalContext: TypeEvalContext) : PyStepDefinition(decorator,
                                                                                                               evalContext) {

  override fun getMatcher(decorator: PyDecorator): PyBDDMatcher? {
    return getMatcher(decorator, myDefaultEvalContext)
  }

  /**
   * The outline processor is returned only when the step string contains at least one outline
   * parameter match.
   */
  override fun getProcessorWhenNoMatcher(context: TypeEvalContext): PyTestBDDScenarioOutlineProcessor? {
    return if (getAsString(context)?.let { scenarioOutlineParamRegex.find(it) } != null) PyTestBDDScenarioOutlineProcessor else null
  }

  override fun getExpression(context: TypeEvalContext): PyStringLiteralExpression? {
    return PsiTreeUtil.findChildOfType(decorator, PyStringLiteralExpression::class.java)
  }

  override fun getTypeMappings(context: TypeEvalContext, matcher: PyBDDMatcher?): Map<String, PyType> {
    val decorator = decorator ?: return emptyMap()
    val pyEvaluator = PyEvaluator().apply {
      setEvaluateCollectionItems(false)
      setAllowExpressionsAsValues(true)
    }

    val expressionToEvaluate: PyCallExpression
    val typeMapParameterName: String
    // Without a matcher, the converters come from the example_converters argument of the first
    // scenario decorator on a top-level function in the file.
    if (matcher == null) {
      expressionToEvaluate = (decorator.containingFile as? PyFile ?: return emptyMap())
                               .topLevelFunctions
                               .mapNotNull { it.decoratorList?.findDecorator(scenarioDecoratorName) }
                               .firstOrNull() ?: return emptyMap()
      typeMapParameterName = "example_converters"
    }
    else {
      val call = getCallExpression(decorator) ?: return emptyMap()
      typeMapParameterName = when (matcher) {
        PyBDDMatcher.PARSE -> "extra_types"
        PyBDDMatcher.RE -> "converters"
        else -> return emptyMap()
      }
      // For PARSE the converters are an argument of the call from getCallExpression, and for RE
      // they are an argument of the decorator itself.
      expressionToEvaluate = if (matcher == PyBDDMatcher.PARSE) call else decorator
    }

    // The argument is looked up at position 1 or by keyword. Collection items stay unevaluated so
    // that dict values remain expressions that can pass the PyTypedElement check below.
    val typeMap = pyEvaluator.evaluate(expressionToEvaluate.getArgument(1, typeMapParameterName, PyExpression::class.java)) as? Map<*, *>
                  ?: return emptyMap()
    val result = HashMap<String, PyType>(typeMap.size)
    typeMap.forEach { key, value ->
      if (key is String && value is PyTypedElement) {
        // Keys whose value has no inferable type are skipped.
        context.getType(value)?.let { result[key] = it }
      }
    }
    return result
  }
}
