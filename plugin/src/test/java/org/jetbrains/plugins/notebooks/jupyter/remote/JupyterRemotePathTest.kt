/*
 * Checks JupyterRemotePath. Parsing drops empty and '.' parts and applies '..' without removing
 * the authority. Parents and children are compared by whole parts, and sorting puts a parent
 * before its children. A last test checks how escapeLocalPathForRemoteUsage percent-encodes
 * characters.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The rules of remote paths that the remote file system keys its files by, and local names made from them. */
class JupyterRemotePathTest {
  /**
   * The !! makes the test fail with NullPointerException wherever parse gives null.
   */
  private fun path(text: String) = JupyterRemotePath.parse(text)!!

  @Test
  fun partsAreNormalised() {
    assertEquals("h/a/b", path("h//a/./b/").fullPath)
    assertEquals("h/a/b", JupyterRemotePath.parse("h", "/a//b").fullPath)
    // Every part is empty, so not even an authority is left and parse gives null.
    assertNull(JupyterRemotePath.parse("///"))
    assertEquals("h/b", JupyterRemotePath.get("h", "a", "..", "b").fullPath)
    assertEquals("h/x", path("h/../x").fullPath, "'..' never removes the authority")
    // resolve("..") drops the last part: h/a/b becomes h/a.
    assertEquals(path("h/a"), path("h/a/b").resolve(".."))
  }

  @Test
  fun parentsChildrenAndOrder() {
    val authority = path("h")
    assertTrue(authority.isAuthority)
    assertNull(authority.parent)
    assertEquals(authority, path("h/a").parent)
    assertTrue(path("h/a/b").isChildOf(path("h/a")))
    assertFalse(path("h/a").isChildOf(path("h/a")))
    assertFalse(path("h/ab").isChildOf(path("h/a")), "parts are compared, not text")
    // Sorting goes by parts, so h/a comes before its child h/a/b, which comes before h/b.
    assertEquals(listOf("h/a", "h/a/b", "h/b"), listOf(path("h/b"), path("h/a/b"), path("h/a")).sorted().map { it.fullPath })
  }

  @Test
  fun localPathEscapesAllButSafeCharacters() {
    assertEquals("a b/c-d_e.f", escapeLocalPathForRemoteUsage("a b/c-d_e.f"))
    // Letters, space, '/', '-', '_' and '.' stay as they are, while ':' and '%' are encoded. 'é'
    // becomes its two UTF-8 bytes, %C3%A9.
    assertEquals("x%3A%25%C3%A9", escapeLocalPathForRemoteUsage("x:%é"))
  }
}
