// Stand-in for the IDE host's PartiallyKnownString: a string value with the element and range it comes from.
package com.intellij.psi.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

class PartiallyKnownString(val text: String, val sourceElement: PsiElement?, val range: TextRange)
