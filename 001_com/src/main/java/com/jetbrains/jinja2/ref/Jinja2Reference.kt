/*
 * Base reference for a Jinja2 PSI element whose range covers the element's whole text, with
 * resolution left to subclasses. Renaming goes through the element itself when it is a
 * PsiNamedElement and throws IncorrectOperationException otherwise. isReferenceTo compares the
 * resolved target with the given element by equality.
 */
package com.jetbrains.jinja2.ref

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.PsiReference
import com.intellij.util.IncorrectOperationException

abstract class Jinja2Reference(private val myElement: PsiElement) : PsiReference {
  override fun getElement(): PsiElement {
    return myElement
  }

  override fun getRangeInElement(): TextRange =  TextRange(0, myElement.textLength)

  override fun getCanonicalText(): String {
    return myElement.text
  }

  override fun handleElementRename(newElementName: String): PsiElement {
    if (myElement is PsiNamedElement) return myElement.setName(newElementName)
    throw IncorrectOperationException()
  }

  /**
   * Returns the given element unchanged; this reference is not rebound to it.
   */
  override fun bindToElement(element: PsiElement): PsiElement {
    return element
  }

  override fun isReferenceTo(element: PsiElement): Boolean {
    return resolve() == element
  }

  override fun isSoft(): Boolean {
    return false
  }
}
