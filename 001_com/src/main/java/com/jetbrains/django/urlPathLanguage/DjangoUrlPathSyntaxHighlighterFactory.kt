/*
 * Returns the one shared URL path highlighter for every request, ignoring both the project and the
 * file it is given.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class DjangoUrlPathSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
    override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter {
        return DjangoUrlPathSyntaxHighlighter
    }
}
