/*
 * Splits Django URL strings into literal and variable path segments for the URL framework,
 * covering path() converters and regex-style patterns. The parser is built with parentheses as
 * placeholder delimiters and the private segment reader below. The top-level renderer prints
 * variables back in angle brackets.
 */
package com.jetbrains.django.endpoints

import com.intellij.microservices.url.FrameworkUrlPathSpecification
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.DefaultFrameworkUrlPathSpecification
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPksParser
import com.intellij.microservices.url.PlaceholderSplitEscaper
import com.intellij.psi.PsiElement

object DjangoUrlPathSpecification : FrameworkUrlPathSpecification() {

  override fun getUrlPathContext(declaration: PsiElement): UrlPathContext {
    return DefaultFrameworkUrlPathSpecification.getUrlPathContext(declaration)
  }

  override fun getParser(): UrlPksParser {
    return UrlPksParser({ input, pattern -> PlaceholderSplitEscaper("(", ")", input, pattern) }, ::extractDjangoVariable, false)
  }

  // Maybe we should introduce different parsers for django path(), re_path and urlpatterns.
  private fun extractDjangoVariable(segment: String): UrlPath.PathSegment {
    // Anchors and optional markers are stripped and the rest is read again, so
    // "^(?P<year>[0-9]{4})$" loses "^", then "$", then its "(?P" wrapper, leaving
    // "<year>[0-9]{4}".
    return when {
      segment.startsWith("^") -> {
        var trimStart = segment.removePrefix("^")
        extractDjangoVariable(trimStart)
      }
      segment.endsWith("$") -> {
        var trimEnd = segment.removeSuffix("$")
        extractDjangoVariable(trimEnd)
      }
      // in the old Django urls `?` means optional parameter
      segment.endsWith("?") -> {
        var trimEnd = segment.removeSuffix("?")
        extractDjangoVariable(trimEnd)
      }
      segment.startsWith("(?P") && segment.endsWith(")") -> {
        val name = segment.removeSurrounding("(?P",")")
        extractDjangoVariable(name)
      }
      segment.startsWith("(?:") -> {
        // A non-capturing group has no name of its own, so the fixed name "value" is used with the
        // whole group as its pattern.
        UrlPath.PathSegment.Variable("value", segment) //"(?:" opening non-capture group
      }
      segment.startsWith("<") -> {
        if (segment.endsWith(">")) {
          val variableWithConverter = segment.removeSurrounding("<", ">")
          // "<int:year>" becomes "int:year" and then "year"; "<slug>" has no colon, so
          // substringAfterLast returns the whole "slug".
          UrlPath.PathSegment.Variable(variableWithConverter.substringAfterLast(':'))
        } else {
          // Here "<year>[0-9]{4}" splits into "year" and "[0-9]{4}", giving a variable named
          // "year" with that pattern.
          val groupAndPattern = segment.split("<", ">").filter { it.isNotEmpty() } //old syntax
          if (groupAndPattern.size == 2) {
            UrlPath.PathSegment.Variable(groupAndPattern[0], groupAndPattern[1])
          } else {
            // Any other shape of text after "<" is kept as literal text rather than guessed at.
            UrlPath.PathSegment.Exact(segment)
          }
        }
      }
      else -> {
        UrlPath.PathSegment.Exact(segment)
      }
    }
  }

}

/**
 * A variable without a name renders as "<>".
 */
val DJANGO_URL_PRESENTATION = object : UrlPath.PathSegmentRenderer() {
  override fun visitVariable(variable: UrlPath.PathSegment.Variable): String =
    "<" + (variable.variableName ?: "") + ">"
}
