/*
 * Finds the reference expression that names a view at an offset in a Python file, with special
 * handling for calls to as_view and include.
 */
package com.jetbrains.django.ref

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyCallExpression
import com.jetbrains.python.psi.PyFile
import com.jetbrains.python.psi.PyReferenceExpression

/**
 * Utility class for working with Django ViewAPi
 */
object DjangoViewPsiUtils {
  fun extractViewReferenceByOffset(pyFile: PyFile, offset: Int): PyReferenceExpression? {
    val elementAtOffset = pyFile.findElementAt(offset) ?: return null
    // The upward search stops at an argument list, so it finds only a call whose callee holds the
    // offset, e.g. the caret on MyView in MyView.as_view().
    val pyCallExpression = PsiTreeUtil.getParentOfType(elementAtOffset, PyCallExpression::class.java, true, PyArgumentList::class.java)

    when (val callName = pyCallExpression?.callee?.name) {
      "as_view" -> return pyCallExpression.callee?.firstChild as? PyReferenceExpression
      "include" -> return null
    }

    return PsiTreeUtil.getTopmostParentOfType(elementAtOffset, PyReferenceExpression::class.java)
  }
}
