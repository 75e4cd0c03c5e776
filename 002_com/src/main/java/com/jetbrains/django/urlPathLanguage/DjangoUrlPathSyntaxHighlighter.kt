/*
 * Colors DjangoUrlPath text using a new lexer and looks each token type up in
 * djangoUrlPathHighlight. Token types without an entry, null included, get no attributes.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.fileTypes.SyntaxHighlighter
import com.intellij.psi.tree.IElementType

internal object DjangoUrlPathSyntaxHighlighter : SyntaxHighlighter {

  override fun getHighlightingLexer(): DjangoUrlPathLexer = DjangoUrlPathLexer()

  override fun getTokenHighlights(tokenType: IElementType?): Array<TextAttributesKey> =
    djangoUrlPathHighlight[tokenType]?.let { arrayOf(it) } ?: emptyArray()
}
