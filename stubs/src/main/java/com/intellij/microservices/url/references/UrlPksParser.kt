// Stand-in for the IDE host's UrlPksParser (microservices plug-in): a URL path text into segments, split at "/"
// by the framework's escaper and each segment read by the framework's parser.
package com.intellij.microservices.url.references

import com.intellij.microservices.url.PlaceholderSplitEscaper
import com.intellij.microservices.url.UrlPath

class UrlPksParser(private val splitEscaper: ((CharSequence, String) -> PlaceholderSplitEscaper)? = null,
                   private val customPathSegmentExtractor: (String) -> UrlPath.PathSegment,
                   private val parseQueryParameters: Boolean = true) {
  /**
   * Ignores parseQueryParameters, unlike the platform's parser.
   */
  fun parseUrlPath(text: String): UrlPath =
    UrlPath((splitEscaper?.invoke(text, "/")?.split() ?: text.split("/")).map(customPathSegmentExtractor))
}
