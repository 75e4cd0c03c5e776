package com.jetbrains.django.structure.ui.action

import com.intellij.psi.PsiElement
import com.jetbrains.python.psi.LanguageLevel

/**
 * Code a structure-tree action adds to a file: the element to insert, made for the file's language level, and the
 * imports the inserted element then needs.
 */
interface CodeSupplier {
  fun generateCode(languageLevel: LanguageLevel): PsiElement

  /**
   * Adds the imports the given element needs to the file that holds it.
   */
  fun updateImports(psiElement: PsiElement)
}
