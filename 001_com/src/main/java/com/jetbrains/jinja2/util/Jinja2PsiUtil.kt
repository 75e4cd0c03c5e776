/*
 * Maps an element to its original file, falling back to the original element's file when it has
 * none.
 */
package com.jetbrains.jinja2.util

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class Jinja2PsiUtil {
    companion object {
        fun getFile(element: PsiElement): PsiFile {
            val containingFile = element.containingFile ?: return element.originalElement.containingFile
            return containingFile.originalFile
        }
    }
}
