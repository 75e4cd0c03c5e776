// Stand-in for the host Python plug-in's PySymbolFieldWithBrowseButton: a field for a Python qualified name.
package com.jetbrains

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.psi.PsiElement
import com.jetbrains.extensions.ContextAnchor

class PySymbolFieldWithBrowseButton(val contextAnchor: ContextAnchor, val filter: ((PsiElement) -> Boolean)? = null) :
  TextFieldWithBrowseButton()
