// Stand-in for the IDE host's UrlPath (microservices plug-in): a URL path as segments, exact or variable, and
// whether two paths can name the same URL.
package com.intellij.microservices.url

class UrlPath(val segments: List<PathSegment>) {
  sealed class PathSegment {
    data class Exact(val value: String) : PathSegment()
    data class Variable(val variableName: String?, val regex: String? = null) : PathSegment()
  }

  open class PathSegmentRenderer {
    open fun visitExact(exact: PathSegment.Exact): String = exact.value
    open fun visitVariable(variable: PathSegment.Variable): String = "{" + (variable.variableName ?: "") + "}"
  }

  fun getPresentation(renderer: PathSegmentRenderer = PathSegmentRenderer()): String =
    segments.joinToString("/") { if (it is PathSegment.Exact) renderer.visitExact(it) else renderer.visitVariable(it as PathSegment.Variable) }

  /** Same length, and each pair of segments equal or one of them a variable. */
  fun isCompatibleWith(other: UrlPath): Boolean {
    val mine = segments.filterNot { it == PathSegment.Exact("") }
    val theirs = other.segments.filterNot { it == PathSegment.Exact("") }
    return mine.size == theirs.size && mine.zip(theirs).all { (a, b) -> a == b || a is PathSegment.Variable || b is PathSegment.Variable }
  }

  override fun equals(other: Any?): Boolean = other is UrlPath && other.segments == segments
  override fun hashCode(): Int = segments.hashCode()
  override fun toString(): String = getPresentation()

  companion object {
    /** The path and the ways to read it (just the path here). */
    @JvmStatic
    fun combinations(path: UrlPath): List<UrlPath> = listOf(path)
  }
}
