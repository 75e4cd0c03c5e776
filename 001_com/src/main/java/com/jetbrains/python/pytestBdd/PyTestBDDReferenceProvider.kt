/*
 * Supplies references for string literals passed to a decorator named scenario. The first argument
 * becomes a set of file references to the feature file. The second becomes a single reference to a
 * scenario in that file.
 */
package com.jetbrains.python.pytestBdd

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import com.jetbrains.python.psi.PyStringLiteralExpression

internal object PyTestBDDReferenceProvider : PsiReferenceProvider() {

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    if (element !is PyStringLiteralExpression)
      return emptyArray()
    val decorator = element.findDecoratorByItsArgument()
                    ?: return emptyArray()
    if (decorator.name != scenarioDecoratorName)
      return emptyArray()

    // This check runs only after the literal is known to be inside a scenario decorator.
    if (!isPyTestBDDEnabled(element))
      return emptyArray()
    val scenarioDecoratorInfo = ScenarioDecoratorInfo(decorator)

    if (scenarioDecoratorInfo.featureFile == element)
      return GherkinFileReferenceSet(element).allReferences as Array<PsiReference>

    if (scenarioDecoratorInfo.scenario == element)
      return arrayOf(PyTestBDDScenarioReference(element))

    return emptyArray()
  }
}
