package com.jetbrains.flask

import com.intellij.psi.PsiElement
import com.intellij.psi.util.QualifiedName
import com.jetbrains.flask.codeInsight.FlaskNames
import com.jetbrains.python.psi.resolve.PyResolveImportUtil

/**
 * Finds Flask packages from an element's place: its module's roots and SDK.
 */
object FlaskFinder {
  /** Whether `flask.ext` or the old `flaskext` namespace package can be imported where the element is. */
  fun flaskExtPackageExists(element: PsiElement): Boolean {
    val context = PyResolveImportUtil.fromFoothold(element)
    // Either namespace resolving is enough; the result depends on the element's module and SDK, so
    // it can differ between files.
    return listOf(FlaskNames.FLASK_EXT, QualifiedName.fromComponents("flaskext"))
      .any { PyResolveImportUtil.resolveQualifiedName(it, context).isNotEmpty() }
  }
}
