// Stand-in for the IDE host's Path extension functions: only what this plug-in calls.
package com.intellij.util.io

import java.io.OutputStream
import java.nio.file.Files
import java.nio.file.Path

fun Path.createDirectories(): Path = Files.createDirectories(this)

fun Path.outputStream(): OutputStream {
  parent?.createDirectories()
  return Files.newOutputStream(this)
}

fun Path.delete(recursively: Boolean = true) {
  if (recursively && Files.isDirectory(this)) toFile().deleteRecursively() else Files.deleteIfExists(this)
}
