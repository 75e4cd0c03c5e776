/*
 * Provides small builders for declaring tag argument grammars. Cardinality helpers wrap an
 * argument with a minimum and maximum count. The argument parsers read tokens through the
 * PsiBuilder and the template parser and return whether they matched. Most of them record an error
 * message when they fail.
 */
@file:JvmName("DjangoJinja2CustomizationKt")

package com.jetbrains.django.lang.template

import com.intellij.lang.PsiBuilder
import com.jetbrains.django.lang.template.parsing.parser.args.DjangoArgumentedTagParser
import com.jetbrains.django.lang.template.parsing.parser.args.DjangoCardinalityArgument
import com.jetbrains.django.lang.template.parsing.parser.args.DjangoIdArgument
import com.jetbrains.django.lang.template.parsing.parser.args.DjangoTagArgument
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.jinja2.Jinja2Bundle
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing
import com.jetbrains.jinja2.template.parsing.parser.Jinja2TagParser

fun optional(arg: DjangoTagArgument?): DjangoTagArgument {
  return DjangoCardinalityArgument(arg, 0, 1)
}

fun two(arg: DjangoTagArgument?): DjangoTagArgument {
  return DjangoCardinalityArgument(arg, 2, 2)
}

fun one(arg: DjangoTagArgument?): DjangoTagArgument {
  return DjangoCardinalityArgument(arg, 1, 1)
}

fun many(arg: DjangoTagArgument?): DjangoTagArgument {
  // One or more matches are required, and -1 is passed as the upper bound.
  return DjangoCardinalityArgument(arg, 1, -1)
}

fun <T : DjangoTemplateParsing> argparser(vararg arguments: DjangoTagArgument): Jinja2TagParser<T> {
  return DjangoArgumentedTagParser(*arguments)
}

fun id(vararg options: String): DjangoTagArgument {
  return DjangoIdArgument(arrayOf(*options))
}

fun path(): DjangoTagArgument {
  return object : DjangoTagArgument {
    override fun parse(builder: PsiBuilder, templateParser: DjangoTemplateParsing): Boolean {
      var result = false
      // When the path is not a quoted string, it must be a series of slash-prefixed identifiers.
      if (!templateParser.isStringLiteral) {
        // `/a/b` succeeds. `/a/` fails because the final slash has no identifier. Input with no
        // leading slash never enters the loop and fails.
        while (builder.tokenType === DjangoTagArgument.SLASH) {
          builder.advanceLexer()
          if (templateParser.parseId()) {
            result = true
          } else {
            result = false
            break
          }
        }
      } else {
        // The return value of parseStringLiteral is ignored, so a quoted path is always reported
        // as a match.
        templateParser.parseStringLiteral()
        result = true
      }
      if (!result) {
        setError(DjangoBundle.message("django.parsing.error.path.expected"))
      }
      return result
    }
  }
}

fun idOrLiteral(): DjangoTagArgument {
  return object : DjangoTagArgument {
    override fun parse(builder: PsiBuilder, templateParser: DjangoTemplateParsing): Boolean {
      if (templateParser.parseMemberLiteral(false)) {
        return true
      } else {
        setError(Jinja2Bundle.message("django.parsing.error.id.or.literal.expected"))
        return false
      }
    }
  }
}

fun asAndId(): DjangoTagArgument {
  return object : DjangoTagArgument {
    override fun parse(builder: PsiBuilder, templateParser: DjangoTemplateParsing): Boolean {
      // parseAsExpression runs only when the current token is AS, and no error is set on failure.
      return builder.tokenType === DjangoTagArgument.AS && templateParser.parseAsExpression(true)
    }
  }
}

fun stringLiteral(): DjangoTagArgument {
  return object : DjangoTagArgument {
    override fun parse(builder: PsiBuilder, templateParser: DjangoTemplateParsing): Boolean {
      if (templateParser.parseStringLiteral()) {
        return true
      } else {
        setError(DjangoBundle.message("django.parsing.error.string.literal.expected"))
        return false
      }
    }
  }
}
