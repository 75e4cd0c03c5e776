package com.jetbrains.python.pytestBdd

import com.intellij.openapi.util.Condition
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet
import com.jetbrains.python.psi.PyStringLiteralExpression

/**
 * The feature-file path of a pytest-bdd `@scenario("features/x.feature", ...)`: one file reference per path segment,
 * relative to the folder of the test module; completion offers folders and `.feature` files.
 */
class GherkinFileReferenceSet(element: PyStringLiteralExpression) :
  FileReferenceSet(element.stringValue, element, ElementManipulators.getValueTextRange(element).startOffset, null, true) {

  /**
   * Completion keeps folders so that deeper path segments can be typed, and keeps files ending in
   * .feature. The filter only narrows completion, not resolution.
   */
  override fun getReferenceCompletionFilter(): Condition<PsiFileSystemItem> =
    Condition { it is PsiDirectory || it.name.endsWith(".$FEATURE_EXTENSION") }

  companion object {
    private const val FEATURE_EXTENSION = "feature"
  }
}
