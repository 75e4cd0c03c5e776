/*
 * Element types tagged with the DjangoUrlPath language.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.psi.tree.IElementType

internal class DjangoUrlPathElementType(debugName: String) : IElementType(debugName, DjangoUrlPathLanguage)
