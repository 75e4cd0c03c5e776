/*
 * Per-project hooks for Jinja2 support: how a string literal becomes a set of template file
 * references, and a tag parser registry typed to DjangoTemplateParsing.
 */
package com.jetbrains.jinja2.template

import com.jetbrains.jinja2.psi.Jinja2StringLiteral
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing
import com.jetbrains.jinja2.template.parsing.parser.TagParserRegistry
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet

interface Jinja2Customization {
    fun getTemplateReferenceSetProvider(literal: Jinja2StringLiteral): TemplateFileReferenceSet
    val tagParserRegistry: TagParserRegistry<DjangoTemplateParsing>
}
