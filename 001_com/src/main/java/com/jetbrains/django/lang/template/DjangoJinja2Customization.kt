/*
 * Configures the Jinja2 template support for Django syntax by giving it a registry that maps tag
 * names to parsers and a way to turn string literals into template file references. The registry
 * is built once, when the object is first used, and the same instance is returned to every caller.
 * Some tags get dedicated parser classes, while others are described with the argument builders
 * from DjangoJinja2CustomizationKt.
 */
package com.jetbrains.django.lang.template

import com.jetbrains.django.lang.template.ref.DjangoTemplateFileReferenceSet
import com.jetbrains.django.lang.template.tags.DjangoBlockTransTagParser
import com.jetbrains.django.lang.template.tags.DjangoCycleTagParser
import com.jetbrains.django.lang.template.tags.DjangoIncludeTagParser
import com.jetbrains.django.lang.template.tags.DjangoLoadTagParser
import com.jetbrains.django.lang.template.tags.DjangoRegroupTagParser
import com.jetbrains.django.lang.template.tags.DjangoStaticPrefixTagParser
import com.jetbrains.django.lang.template.tags.DjangoStaticTagParser
import com.jetbrains.django.lang.template.tags.DjangoUrlTagParser
import com.jetbrains.django.lang.template.tags.DjangoWithTagParser
import com.jetbrains.django.lang.template.tags.Jinja2EndBlockTagParser
import com.jetbrains.django.lang.template.tags.Jinja2ExtendsTagParser
import com.jetbrains.jinja2.psi.Jinja2StringLiteral
import com.jetbrains.jinja2.tags.Jinja2ForTagParser
import com.jetbrains.jinja2.tags.Jinja2IfTagParser
import com.jetbrains.jinja2.template.Jinja2Customization
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser
import com.jetbrains.jinja2.template.parsing.parser.TagParserRegistry
import com.jetbrains.jinja2.template.tags.Jinja2BlockTagParser
import com.jetbrains.jinja2.template.tags.Jinja2FilterTagParser
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet

object DjangoJinja2Customization : Jinja2Customization {
  /**
   * Mutable and held by a singleton, so any reassignment changes parsing for all projects at once.
   * "if" and "elif" share one parser class, and both "ifequal" and "ifnotequal" get the same
   * argument spec. For declarative entries, "autoescape" needs exactly one of on/off. "firstof"
   * takes one or more identifiers or literals. "now" takes one string literal and then an optional
   * `as name`. "ssi" takes a path followed by an optional "parsed" keyword. For example, `{%
   * ifequal a "b" %}` satisfies two(idOrLiteral()).
   */
  var DJANGO_TAG_PARSER_REGISTRY: TagParserRegistry<DjangoTemplateParsing> = TagParserRegistry<DjangoTemplateParsing>()
    .with("if", Jinja2IfTagParser())
    .with("elif", Jinja2IfTagParser())
    .with("for", Jinja2ForTagParser())
    .with("filter", Jinja2FilterTagParser())
    .with("include", DjangoIncludeTagParser())
    .with("extends", Jinja2ExtendsTagParser())
    .with("with", DjangoWithTagParser())
    .with("blocktrans", DjangoBlockTransTagParser())
    .with("load", DjangoLoadTagParser())
    .with("url", DjangoUrlTagParser())
    .with("block", Jinja2BlockTagParser(null))
    .with("endblock", Jinja2EndBlockTagParser(null))
    .with("cycle", DjangoCycleTagParser())
    .with("autoescape", argparser(
      one(id("on", "off"))
    ))
    .with("templatetag", argparser(
      one(id("openblock", "closeblock", "openvariable", "closevariable", "openbrace", "closebrace", "opencomment", "closecomment"))
    ))
    .with("ifequal", "ifnotequal", argparser(
      two(idOrLiteral())
    ))
    .with("firstof", argparser(
      many(idOrLiteral())
    ))
    .with("now", argparser(
      one(stringLiteral()),
      optional(asAndId())
    ))
    .with("ssi", argparser(
      one(path()),
      optional(id("parsed"))
    ))
    .with("regroup", DjangoRegroupTagParser())
    .with("get_static_prefix", DjangoStaticPrefixTagParser())
    .with("get_media_prefix", DjangoStaticPrefixTagParser())
    .with("static", DjangoStaticTagParser())

  /**
   * Each quoted string literal in a tag is treated as a reference to a template file that can be
   * resolved.
   */
  override fun getTemplateReferenceSetProvider(literal: Jinja2StringLiteral): TemplateFileReferenceSet {
    return DjangoTemplateFileReferenceSet.fromQuotedStringLiteral(literal)
  }

  /**
   * Returns the shared registry, not a copy.
   */
  override fun getTagParserRegistry(): TagParserRegistry<DjangoTemplateParsing> {
    return DJANGO_TAG_PARSER_REGISTRY
  }
}
