/*
 * Builds the argument grammar for simple Django tags. Cardinality wrappers bound how often an
 * argument repeats, and anonymous DjangoTagArgument objects parse a path, an identifier or
 * literal, a string literal, or an "as name" clause. argparser combines a sequence of these into
 * one tag parser. Each inline argument returns true on success, while a failure records a message
 * through setError, except in asAndId.
 */
package com.jetbrains.django.lang.template

import com.jetbrains.jinja2.Jinja2Bundle
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser
import com.intellij.lang.PsiBuilder
import com.jetbrains.django.lang.template.parsing.parser.args.DjangoArgumentedTagParser
import com.jetbrains.django.lang.template.parsing.parser.args.DjangoCardinalityArgument
import com.jetbrains.django.lang.template.parsing.parser.args.DjangoIdArgument
import com.jetbrains.django.lang.template.parsing.parser.args.DjangoTagArgument
import com.jetbrains.django.ui.DjangoBundle

/**
 * The argument may be absent or may appear once.
 */
fun optional(arg: DjangoTagArgument?): DjangoTagArgument {
    return DjangoCardinalityArgument(arg, 0, 1)
}

fun two(arg: DjangoTagArgument?): DjangoTagArgument {
    return DjangoCardinalityArgument(arg, 2, 2)
}

fun one(arg: DjangoTagArgument?): DjangoTagArgument {
    return DjangoCardinalityArgument(arg, 1, 1)
}

// Upper bound -1 means unbounded
fun many(arg: DjangoTagArgument?): DjangoTagArgument {
    return DjangoCardinalityArgument(arg, 1, -1)
}

/**
 * The arguments are spread in order into the parser, and callers name T explicitly because nothing
 * else fixes it.
 */
fun <T : DjangoTemplateParsing> argparser(vararg arguments: DjangoTagArgument?): Jinja2TagParser<T> {
    return DjangoArgumentedTagParser(*arguments)
}

fun id(vararg options: String?): DjangoTagArgument {
    return DjangoIdArgument(*options)
}

fun path(): DjangoTagArgument {
    return object : DjangoTagArgument() {
        override fun parse(builder: PsiBuilder, templateParser: DjangoTemplateParsing): Boolean {
            var success = false
            // A quoted path takes priority over the slash-segment form.
            if (templateParser.isStringLiteral) {
                templateParser.parseStringLiteral()
                success = true
            } else {
                // A path is a sequence of "/id" segments
                while (builder.tokenType === DjangoTagArgument.SLASH) {
                    builder.advanceLexer()
                    if (templateParser.parseId()) {
                        success = true
                    } else {
                        success = false
                        break
                    }
                }
            }
            if (!success) {
                setError(DjangoBundle.message("django.parsing.error.path.expected"))
            }
            return success
        }
    }
}

fun idOrLiteral(): DjangoTagArgument {
    return object : DjangoTagArgument() {
        override fun parse(builder: PsiBuilder, templateParser: DjangoTemplateParsing): Boolean {
            if (templateParser.parseMemberLiteral(false)) {
                return true
            }
            setError(Jinja2Bundle.message("django.parsing.error.id.or.literal.expected"))
            return false
        }
    }
}

fun asAndId(): DjangoTagArgument {
    return object : DjangoTagArgument() {
        override fun parse(builder: PsiBuilder, templateParser: DjangoTemplateParsing): Boolean {
            // Without a leading AS token this returns false and sets no error, so a missing
            // optional clause adds no message.
            if (builder.tokenType === DjangoTagArgument.AS) {
                return templateParser.parseAsExpression(true)
            }
            return false
        }
    }
}

fun stringLiteral(): DjangoTagArgument {
    return object : DjangoTagArgument() {
        override fun parse(builder: PsiBuilder, templateParser: DjangoTemplateParsing): Boolean {
            if (templateParser.parseStringLiteral()) {
                return true
            }
            setError(DjangoBundle.message("django.parsing.error.string.literal.expected"))
            return false
        }
    }
}
