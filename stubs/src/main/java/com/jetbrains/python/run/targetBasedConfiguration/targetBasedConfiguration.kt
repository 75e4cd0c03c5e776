// Stand-in for the host Python plug-in's refactoring listener for run targets: follows a rename of the target element.
package com.jetbrains.python.run.targetBasedConfiguration

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.refactoring.listeners.RefactoringElementListener

fun createRefactoringListenerIfPossible(element: PsiElement,
                                        targetPsiElement: PsiElement?,
                                        targetFile: VirtualFile?,
                                        targetUpdater: (String) -> Unit): RefactoringElementListener? {
  if (targetPsiElement == null || element != targetPsiElement || targetFile == null) return null
  return object : RefactoringElementListener {
    override fun elementMoved(newElement: PsiElement) = elementRenamed(newElement)
    override fun elementRenamed(newElement: PsiElement) {
      (newElement as? PsiFile)?.virtualFile?.let { targetUpdater(it.path) }
    }
  }
}
