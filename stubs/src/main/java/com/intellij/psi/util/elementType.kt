// Stand-in for the IDE host's elementType extension of PSI elements: only what this plug-in calls.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

val PsiElement.elementType: IElementType?
  get() = node?.elementType
