@file:JvmName("PyTestBDDReferenceContributorKt")

package com.jetbrains.python.pytestBdd

import com.jetbrains.python.psi.PyDecorator
import com.jetbrains.python.psi.StringLiteralExpression

const val scenarioDecoratorName = "scenario"

// The argument sits inside an argument list of the decorator call
internal fun StringLiteralExpression.findDecoratorByItsArgument(): PyDecorator? {
  // Only a string exactly three parents below a decorator counts; any other nesting yields null.
  return this
    .parent
    ?.parent
    ?.parent as? PyDecorator
}
