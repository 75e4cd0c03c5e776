// Stand-in for the host Python plug-in's string extensions: a regular expression from text, null when it is invalid.
package com.jetbrains.extensions

import com.intellij.psi.PsiElement
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

fun PsiElement.asPattern(): Pattern? = try {
  Pattern.compile(text)
}
catch (e: PatternSyntaxException) {
  null
}
