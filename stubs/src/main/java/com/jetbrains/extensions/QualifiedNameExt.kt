// Stand-in for the host Python plug-in's QualifiedName extensions: a dotted name resolved to a module, package or
// class under the folder to start from (else the project root).
package com.jetbrains.extensions

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.QualifiedName
import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.PyFile

fun QualifiedName.resolveToElement(context: QNameResolveContext, stopOnFirstFail: Boolean = false): PsiElement? {
  val module = context.contextAnchor.module ?: return null
  val root = context.folderToStart ?: module.project.baseDir ?: return null
  val components = this.components
  for (split in components.size downTo 1) {
    val path = components.subList(0, split).joinToString("/")
    val file = root.findFileByRelativePath("$path.py") ?: root.findFileByRelativePath(path)
    if (file == null) continue
    val psiManager = PsiManager.getInstance(module.project)
    val element: PsiElement = (if (file.isDirectory) psiManager.findDirectory(file) else psiManager.findFile(file)) ?: continue
    if (split == components.size) return element
    if (element !is PyFile || split != components.size - 1) return null
    return element.statements.filterIsInstance<PyClass>().firstOrNull { it.name == components.last() }
  }
  return null
}
