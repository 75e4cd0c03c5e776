/*
 * Top-level values for DjangoUrlPath: the file node type returned by the parser definition, and
 * the token-to-attribute map read by the highlighter.
 */
@file:JvmName("DjangoUrlPathLanguageKt")

package com.jetbrains.django.urlPathLanguage

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey
import com.intellij.psi.tree.IFileElementType

internal val djangoUrlElementType = IFileElementType(DjangoUrlPathLanguage)

private val gtLt = createTextAttributesKey("DJANGO_URL_PATH.GT_LT", DefaultLanguageHighlighterColors.SEMICOLON)
/**
 * GT and LT share one semicolon-styled key; COLON is constant-styled.
 */
internal val djangoUrlPathHighlight = mapOf(
  DjangoUrlPathTypes.GT to gtLt,
  DjangoUrlPathTypes.LT to gtLt,
  DjangoUrlPathTypes.COLON to createTextAttributesKey("DJANGO_URL_PATH.ID", DefaultLanguageHighlighterColors.CONSTANT)
)
