// Stand-in for the IDE host's PSI offset helpers: only what this plug-in calls.
package com.intellij.refactoring.suggested

import com.intellij.psi.PsiElement

val PsiElement.startOffset: Int
  get() = textRange.startOffset
