// Stand-in for the IDE host's PlaceholderSplitEscaper (microservices plug-in): keeps a splitter from splitting
// inside an open...close placeholder.
package com.intellij.microservices.url

class PlaceholderSplitEscaper(private val open: String, private val close: String, private val input: CharSequence,
                              private val pattern: String) {
  /** The input split at the pattern, except inside open...close. */
  fun split(): List<String> {
    val parts = mutableListOf<String>()
    var depth = 0
    var start = 0
    var i = 0
    val text = input.toString()
    while (i < text.length) {
      when {
        text.startsWith(open, i) -> { depth++; i += open.length }
        text.startsWith(close, i) && depth > 0 -> { depth--; i += close.length }
        depth == 0 && text.startsWith(pattern, i) -> { parts.add(text.substring(start, i)); i += pattern.length; start = i }
        else -> i++
      }
    }
    parts.add(text.substring(start))
    return parts
  }
}
