package org.jetbrains.plugins.notebooks.jupyter.remote

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.Url
import com.intellij.util.containers.CollectionFactory
import java.util.Collections
import kotlin.jvm.JvmStatic

/**
 * Represents parsed jupyter:// protocol urls. It is a jupyter server authority or a jupyter:// url.
 *
 * Use [parse] or [get] methods to create a [JupyterRemotePath].
 *
 * ```
 * JUPYTER_REMOTE_PATH = AUTHORITY [/JUPYTER_PATH]
 * JUPYTER_PATH        = PATH_ELEMENT |
 *                       PATH_ELEMENT / JUPYTER_PATH
 * PATH_ELEMENT        = any sequence of chars, excluding "/"
 * ```
 *
 * Implementation details:
 * Instances of this class are immutable. Internally they are stored as a list of strings - one element per
 * non-empty part of the path.
 *
 * @param rawFullPathParts raw parts of a full path, where a first part is an authority address, others are path parts
 */
class JupyterRemotePath private constructor(rawFullPathParts: List<String>) : Comparable<JupyterRemotePath> {
  /**
   * Non-trivial parts of a full path.
   *
   * The first element of this list is an authority.
   * All other elements are just path elements of the JUPYTER_PATH.
   */
  val fullPathParts: List<String>
  /** First element of [fullPathParts]. */
  val authority get() = fullPathParts[0]
  /**
   * Name part of the path, without leading slashes.
   * Null only in case if the remote path represents just an authority.
   */
  val name get() = if (fullPathParts.size > 1) fullPathParts.last() else null
  /** Name or authority, if this remote path represents just an authority. Not null. */
  val nameOrAuthority get() = fullPathParts.last()
  /** Elements of the path after/without the authority element */
  val jupyterPathParts get() = fullPathParts.slice(1..<fullPathParts.size)
  /**
   * JUPYTER_PATH for the remote path.
   * To get a full path including authority, use [fullPath].
   * Result doesn't start with "/".
   */
  val jupyterPath get() = jupyterPathParts.joinToString("/")
  /**
   * A full path, that includes both authority and JUPYTER_PATH.
   */
  val fullPath get() = fullPathParts.joinToString("/")
  /**
   * Just a flag, that indicates, that this path represents just an authority itself.
   */
  val isAuthority: Boolean

  /**
   * A bare authority is a one-element list, so only a totally empty argument is rejected here.
   */
  init {
    if (rawFullPathParts.isEmpty()) {
      throw IllegalArgumentException("Constructor ${javaClass.simpleName} requires non-empty list as an argument.")
    }

    val result = ArrayList<String>()
    var invalid = false
    for (part in rawFullPathParts) {
      when (part) {
        "" -> continue
        "." -> continue
        "/" -> {
          invalid = true
          continue
        }
        ".." -> {
          // The first element is the authority, so ".." may remove only a path element and never
          // the authority; an excess ".." is dropped and the path is reported as invalid.
          if (result.size > 1) {
            result.removeLast()
            continue
          }
          invalid = true
          continue
        }
        else -> {}
      }
      result.add(part)
    }
    // If every part was "", "." or "..", the list ends up empty, and reading authority or
    // nameOrAuthority will then throw.
    invalid = invalid || result.size < 1

    // Each distinct raw input is logged once, with a Throwable for the caller's stack; the soft
    // map may forget entries under memory pressure, so a repeat log is possible.
    if (invalid && reportedInvalidPaths.add(rawFullPathParts)) {
      Logger.getInstance(this::class.java).info(
        "Created an invalid JupyterRemotePath: `${rawFullPathParts.joinToString(" / ") { "\"$it\"" }}` => ${result.joinToString(" / ") { "\"$it\"" }}",
        Throwable())
    }

    fullPathParts = result
    // This must follow the assignment, because jupyterPath reads fullPathParts.
    isAuthority = jupyterPath.isEmpty()
  }

  /** Does this link represent the same path, or represents a parent path of the [otherPath] link. */
  fun isParentForOrEqual(otherPath: JupyterRemotePath): Boolean =
    fullPathParts.size <= otherPath.fullPathParts.size &&
    fullPathParts == otherPath.fullPathParts.slice(fullPathParts.indices)

  /** Is this path below [otherPath] (a child at any depth, not the path itself). */
  fun isChildOf(otherPath: JupyterRemotePath): Boolean = otherPath.isParentForOrEqual(this) && this != otherPath

  /**
   * Dropping the last element gives "h/a/b" -> "h/a", and "h/a" -> "h"; a bare authority has no
   * parent.
   */
  val parent: JupyterRemotePath? get() =
    if (fullPathParts.size > 1) JupyterRemotePath(fullPathParts.slice(0..fullPathParts.size - 2))
    else null

  /**
   * Child names go through the same normalization, so resolve("..") on "h/a/b" gives "h/a".
   */
  fun resolve(vararg childNames: String) = JupyterRemotePath(fullPathParts + childNames)

  override fun equals(other: Any?) = this === other || fullPathParts == (other as? JupyterRemotePath)?.fullPathParts
  override fun hashCode() = fullPathParts.hashCode()
  override fun toString() = fullPath

  /** < 0 if this < other, > 0 if this > other, 0 if equals */
  override fun compareTo(other: JupyterRemotePath): Int {
    // Parts are compared one by one as strings, and a proper prefix sorts first, so "h/a" <
    // "h/a/b" < "h/b".
    val i1 = fullPathParts.iterator()
    val i2 = other.fullPathParts.iterator()

    while (i1.hasNext() && i2.hasNext()) {
      val cmp = i1.next().compareTo(i2.next())
      if (cmp != 0) return cmp
    }
    return when {
      i1.hasNext() -> 1
      i2.hasNext() -> -1
      else -> 0
    }
  }

  companion object {
    @JvmStatic
    fun parse(authorityAndPath: String): JupyterRemotePath? {
      // Repeated and trailing slashes collapse, so "h//a/" gives [h, a]; "" or "///" gives null.
      val parts = authorityAndPath.split("/").filter { it.isNotEmpty() }
      return if (parts.isNotEmpty()) JupyterRemotePath(parts) else null
    }

    @JvmStatic
    fun parse(url: Url): JupyterRemotePath? {
      val authority = url.authority ?: return null
      if (authority.isEmpty()) return null

      return parse(authority, url.path)
    }

    @JvmStatic
    fun parse(authority: String, jupyterPath: String): JupyterRemotePath =
      JupyterRemotePath(buildList {
        add(authority)
        addAll(jupyterPath.split("/").filter { it.isNotEmpty() })
      })

    @JvmStatic
    fun get(authority: String, vararg jupyterPathParts: String): JupyterRemotePath {
      // This is checked only when assertions are enabled; otherwise empty parts are silently
      // dropped by the constructor.
      assert(jupyterPathParts.all { it.isNotEmpty() })
      return JupyterRemotePath(listOf(authority) + jupyterPathParts)
    }

    private val reportedInvalidPaths = Collections.newSetFromMap(CollectionFactory.createConcurrentSoftMap<List<String>, Boolean>())
  }
}
