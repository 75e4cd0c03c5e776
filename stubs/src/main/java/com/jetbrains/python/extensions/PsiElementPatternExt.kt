// Stand-in for the host Python plug-in's pattern extensions: only what this plug-in calls.
package com.jetbrains.python.extensions

import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import com.jetbrains.python.psi.PyArgumentList
import com.jetbrains.python.psi.PyKeywordArgument

/** The element is an argument of a call: directly in the argument list, or the value of a keyword argument there. */
fun <T : PsiElement, Self : PsiElementPattern<T, Self>> PsiElementPattern<T, Self>.inArgumentList(): Self =
  with(object : PatternCondition<T>("inArgumentList") {
    override fun accepts(element: T, context: ProcessingContext?): Boolean {
      val parent = element.parent
      return parent is PyArgumentList || parent is PyKeywordArgument && parent.parent is PyArgumentList
    }
  })

/** The element is the name being typed after `def` of a function in a class body. */
fun <T : PsiElement> afterDefInMethod(pattern: PsiElementPattern.Capture<T>): PsiElementPattern.Capture<T> =
  pattern.with(object : PatternCondition<T>("afterDefInMethod") {
    override fun accepts(element: T, context: ProcessingContext?): Boolean {
      val function = element.parent as? com.jetbrains.python.psi.PyFunction ?: return false
      return function.nameIdentifier == element && function.containingClass != null
    }
  })
