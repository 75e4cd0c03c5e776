/*
 * Links a string value in the dictionary passed to a view set's as_view call to the method of that
 * view set class that has the same name. The companion's createFrom checks where the literal sits
 * and resolves the qualifier of the as_view callee to a PyClass, and only then builds the
 * reference. The stored class serves resolve, which looks the method up by the literal's string
 * value, and getVariants, which lists completion candidates. Unresolved names are shown as weak
 * warnings, and renames rewrite the literal through PyElementGenerator.
 */
package com.jetbrains.django.packages.restFramework.ref

import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.toArray
import com.jetbrains.django.DjangoFQNamesProvider
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.extensions.python.isCalleeName
import com.jetbrains.python.nameResolver.FQNamesProvider
import com.jetbrains.python.nameResolver.NameResolverTools
import com.jetbrains.python.psi.PsiReferenceEx
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyElementGenerator
import com.jetbrains.python.psi.PyFunction
import com.jetbrains.python.psi.PyKeyValueExpression
import com.jetbrains.python.psi.PyReferenceExpression
import com.jetbrains.python.psi.PyStringLiteralExpression
import com.jetbrains.python.psi.impl.PyPsiUtils
import com.jetbrains.python.psi.types.PyTypeUtil
import com.jetbrains.python.psi.types.TypeEvalContext

/**
 * Allows to find methods of ViewSet when you click on their string name in `ViewSet.as_view(..)` call
 */
internal class DrfViewSetMethodReference private constructor(
  private val viewSetClass: PyClass,
  element: PyStringLiteralExpression
) : PsiReferenceBase<PyStringLiteralExpression>(element), PsiReferenceEx {

  companion object {

    // Methods declared in these classes are not offered in completion
    private val CLASSES_WITH_NO_SUITABLE_METHODS = listOf<FQNamesProvider>(
      DrfFQNamesProvider.VIEW_SET_MIXIN,
      DrfFQNamesProvider.API_VIEW_CLASS, DrfFQNamesProvider.GENERIC_API_VIEW_CLASS,
      DjangoFQNamesProvider.VIEW_CLASS
    )

    /**
     * Returns null unless the literal is a dictionary value inside a call whose callee matches
     * VIEW_SET_AS_VIEW_FUNCTION and whose qualifier resolves to a class. In Users.as_view({"get":
     * "list"}) only "list" gets a reference, bound to the class that Users resolves to.
     */
    fun createFrom(element: PsiElement): DrfViewSetMethodReference? {
      val stringLiteralExpression = element as? PyStringLiteralExpression ?: return null
      val keyValueExpression = PsiTreeUtil.getParentOfType(stringLiteralExpression, PyKeyValueExpression::class.java, true)
      if (keyValueExpression == null) {
        // path(..., view=ViewSet.as_view({"get": "<method>"}))
        return null
      }
      val callExpression = PsiTreeUtil.getParentOfType(keyValueExpression, PyCallExpression::class.java, true) ?: return null
      val isViewSetViewFunction = callExpression.isCalleeName(DrfFQNamesProvider.VIEW_SET_AS_VIEW_FUNCTION)
      if (!isViewSetViewFunction) {
        return null
      }

      val isUserClickedOnTheKey = keyValueExpression.key == element
      if (isUserClickedOnTheKey) {
        // The HTTP method key is not a reference to a view set method
        return null
      }

      // path(..., SomeViewSet.as_view({"get": "<method>"}))
      //             ^ function expression
      val function = callExpression.callee ?: return null
      val referenceExpression = function as? PyReferenceExpression ?: return null // ... is PyReferenceExpression (SomeViewSet.as_view())
      val qualifier = referenceExpression.qualifier ?: return null // SomeViewSet in SomeViewSet.as_view
      // If the qualifier resolves to something other than a class, or does not resolve at all, no
      // reference is created.
      val viewSetType = qualifier.reference?.resolve() ?: return null
      val viewSetClass = viewSetType as? PyClass ?: return null
      return DrfViewSetMethodReference(viewSetClass, stringLiteralExpression)
    }
  }

  override fun resolve(): PsiElement? = findFunction()

  /**
   * Passing true also searches inherited methods, so a method defined in a base view set still
   * resolves.
   */
  private fun findFunction(): PyFunction? =
    viewSetClass.findMethodByName(element.stringValue, true, null)

  override fun getUnresolvedHighlightSeverity(context: TypeEvalContext?): HighlightSeverity {
    return HighlightSeverity.WEAK_WARNING
  }

  override fun getUnresolvedDescription(): String {
    return DjangoBundle.message("django.cant.resolve.view.method", element.stringValue)
  }


  /**
   * Builds a new literal from the new name, passing the old literal to createStringLiteral, and
   * swaps it into the tree; the returned element is the replacement.
   */
  override fun handleElementRename(newElementName: String): PsiElement {
    return element.replace(PyElementGenerator.getInstance(myElement.project).createStringLiteral(element, newElementName))
  }


  /**
   * Limits the reference to the string's content, so the quotes stay outside the range that is
   * highlighted and renamed.
   */
  override fun getRangeInElement(): TextRange {
    return PyPsiUtils.getStringValueTextRange(element)
  }

  override fun getVariants(): Array<Any> {
    // Uses a completion-mode evaluation context for the literal's file; if the class has no type
    // in that context, no variants are offered.
    val context = TypeEvalContext.codeCompletion(element.project, element.containingFile)
    val viewSetClassType = viewSetClass.getType(context) ?: return arrayOf()

    // Inherited members are included through the true flag, and the cast to PyFunction relies on
    // the class filter passed in. The filters then drop non-public methods, methods that take only
    // self, and methods declared in the listed base classes. For example, a public list(self,
    // request) defined on the view set remains.
    return PyTypeUtil.getMembersOfType(viewSetClassType, PyFunction::class.java, true, context)
      .filter { (it as PyFunction).protectionLevel == PyFunction.ProtectionLevel.PUBLIC }
      .filter { hasAnyParameter(it) }
      .filterNot { isInClassWithNoSuitableMethods(it) }
      .toArray(arrayOf<Any>())
  }


  // Only methods that take a parameter besides self
  private fun hasAnyParameter(function: PyFunction) = function.parameterList.parameters.any { !it.isSelf }

  /**
   * Checks each method's declaring class, not the view set itself, against every listed name; a
   * method with no containing class is kept.
   */
  private fun isInClassWithNoSuitableMethods(function: PyFunction) =
    CLASSES_WITH_NO_SUITABLE_METHODS.any { mixin -> NameResolverTools.isNameShortCut(function.containingClass ?: return@any false, mixin) }
}
