package com.jetbrains.python.pytestBdd

import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.PyStringLiteralExpression

/**
 * @property [featureFile] represents path to feature file. Plugin does not support dynamic paths
 *
 * @property [scenario] represents given scenario
 */
class ScenarioDecoratorInfo(decorator: PyDecorator) {
  /**
   * These are null when the argument is not a string literal, for example a computed path.
   */
  val featureFile = decorator.getArgument(0, PyStringLiteralExpression::class.java)
  val scenario = decorator.getArgument(1, PyStringLiteralExpression::class.java)
}
