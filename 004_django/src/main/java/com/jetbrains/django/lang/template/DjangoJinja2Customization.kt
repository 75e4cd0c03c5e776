/*
 * Configures how Jinja2-style parsing handles Django templates: one shared object maps each Django
 * tag keyword to the parser that reads that tag's arguments, and turns quoted template names into
 * file references. The registry is built once in the init block by chaining `with` calls, and
 * tagParserRegistry reads the field on every access instead of caching it. Tags with simple
 * argument shapes get generic parsers built from helpers such as argparser, one, two, many,
 * optional and id. Tags with richer syntax get their own parser classes.
 */
package com.jetbrains.django.lang.template

import com.jetbrains.jinja2.psi.Jinja2StringLiteral
import com.jetbrains.jinja2.tags.Jinja2ForTagParser
import com.jetbrains.jinja2.tags.Jinja2IfTagParser
import com.jetbrains.jinja2.template.Jinja2Customization
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing
import com.jetbrains.jinja2.template.parsing.parser.TagParserRegistry
import com.jetbrains.jinja2.template.tags.Jinja2BlockTagParser
import com.jetbrains.jinja2.template.tags.Jinja2FilterTagParser
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet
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

object DjangoJinja2Customization : Jinja2Customization {
    /**
     * This is a public var with no initializer, which Kotlin accepts because the init block
     * assigns it. Code that reassigns it changes what tagParserRegistry returns from then on.
     */
    var DJANGO_TAG_PARSER_REGISTRY: TagParserRegistry<DjangoTemplateParsing>

    override val tagParserRegistry: TagParserRegistry<DjangoTemplateParsing>
        get() = DJANGO_TAG_PARSER_REGISTRY

    /**
     * Quoted names in tags, such as the argument of include or extends, are resolved through the
     * Django reference set.
     */
    override fun getTemplateReferenceSetProvider(literal: Jinja2StringLiteral): TemplateFileReferenceSet {
        return DjangoTemplateFileReferenceSet.fromQuotedStringLiteral(literal)
    }

    init {
        DJANGO_TAG_PARSER_REGISTRY =
            TagParserRegistry<DjangoTemplateParsing>()
                .with("if", Jinja2IfTagParser())
                .with("elif", Jinja2IfTagParser())
                .with("for", Jinja2ForTagParser())
                .with("filter", Jinja2FilterTagParser())
                .with("include", DjangoIncludeTagParser())
                .with("extends", Jinja2ExtendsTagParser())
                .with("with", DjangoWithTagParser())
                .with("blocktrans", DjangoBlockTransTagParser())
                .with("blocktranslate", DjangoBlockTransTagParser())
                .with("load", DjangoLoadTagParser())
                .with("url", DjangoUrlTagParser())
                .with("block", Jinja2BlockTagParser<DjangoTemplateParsing>(null))
                .with("endblock", Jinja2EndBlockTagParser<DjangoTemplateParsing>(null))
                .with("cycle", DjangoCycleTagParser())
                .with("autoescape", argparser<DjangoTemplateParsing>(one(id("on", "off"))))
                .with(
                    "templatetag", argparser<DjangoTemplateParsing>(
                        one(
                            id(
                                "openblock", "closeblock", "openvariable", "closevariable",
                                "openbrace", "closebrace", "opencomment", "closecomment"
                            )
                        )
                    )
                )
                .with(
                    arrayOf("ifequal", "ifnotequal"),
                    argparser<DjangoTemplateParsing>(two(idOrLiteral()))
                )
                .with("firstof", argparser<DjangoTemplateParsing>(many(idOrLiteral())))
                .with("now", argparser<DjangoTemplateParsing>(one(stringLiteral()), optional(asAndId())))
                .with("ssi", argparser<DjangoTemplateParsing>(one(path()), optional(id("parsed"))))
                .with("regroup", DjangoRegroupTagParser())
                .with("get_static_prefix", DjangoStaticPrefixTagParser())
                .with("get_media_prefix", DjangoStaticPrefixTagParser())
                .with("static", DjangoStaticTagParser())
    }
}
