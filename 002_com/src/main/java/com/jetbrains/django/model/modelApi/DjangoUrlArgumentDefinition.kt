/*
 * Base for one argument of a URL pattern; the element sits behind a smart pointer so that later
 * reads can survive edits.
 */
package com.jetbrains.django.model.modelApi

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

abstract class DjangoUrlArgumentDefinition<T : PsiElement>(element: T) {
    private val elementPointer: SmartPsiElementPointer<T> = SmartPointerManager.getInstance(element.project).createSmartPsiElementPointer(element)
    /**
     * Null when the pointer can no longer restore the element.
     */
    val element get() = elementPointer.element
    abstract val pattern: String?
    abstract val name: String?
    abstract fun isValid(text: String): Boolean?
}
