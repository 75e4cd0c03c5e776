/*
 * Resolves a profiled filename to source files. It first tries the path produced by the local path
 * mapping, then searches the whole project scope by name.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope

fun findSources(project: Project, filename: String, localPathFunction: (String) -> String): Collection<VirtualFile> {
  val filePath = localPathFunction(filename)
  val virtualFile = LocalFileSystem.getInstance().findFileByPath(filePath)

  return if (virtualFile != null) {
    listOf(virtualFile)
  }
  else {
    // The filename index is queried under a read action and can return several files with the same
    // name, or none.
    runReadAction {
      FilenameIndex.getVirtualFilesByName(
        filename, GlobalSearchScope.allScope(project))
    }
  }
}
