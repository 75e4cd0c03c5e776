/*
 * Colors URL path tokens by looking each token type up in the djangoUrlPathHighlight map. Each
 * call for a highlighting lexer creates a new one.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.psi.tree.IElementType

internal object DjangoUrlPathSyntaxHighlighter : SyntaxHighlighter {
    override fun getHighlightingLexer(): DjangoUrlPathLexer = DjangoUrlPathLexer()

    override fun getTokenHighlights(tokenType: IElementType?): Array<TextAttributesKey> {
        val key = djangoUrlPathHighlight.get(tokenType)
        if (key != null) {
            return arrayOf(key)
        }
        // Token types that are not in the map, or null, get no highlighting.
        return arrayOf()
    }
}
