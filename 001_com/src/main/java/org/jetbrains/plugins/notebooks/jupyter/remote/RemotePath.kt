/*
 * Percent-encodes a local path for remote use, keeping word characters, dot, space, slash and
 * hyphen.
 */
@file:JvmName("RemotePath")

package org.jetbrains.plugins.notebooks.jupyter.remote

/**
 * Other characters become one %XX per UTF-8 byte, so "é" gives "%C3%A9".
 */
fun escapeLocalPathForRemoteUsage(path: String) = path.replace("[^\\w._ /-]".toRegex()) { dangerousSymbol ->
  dangerousSymbol.value.toByteArray(Charsets.UTF_8).joinToString(separator = "") {
    "%%%02X".format(it)
  }
}
