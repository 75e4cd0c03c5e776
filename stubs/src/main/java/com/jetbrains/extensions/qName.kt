// Stand-in for the host Python plug-in's qName extension property: the dotted name of a file under its project folder.
package com.jetbrains.extensions

import com.intellij.psi.PsiFile
import com.intellij.psi.util.QualifiedName

val PsiFile.qName: QualifiedName?
  @JvmName("qNameOf") get() = getQName()
