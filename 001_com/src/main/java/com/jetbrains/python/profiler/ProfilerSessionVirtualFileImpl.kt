/*
 * In-memory file that carries a session's stats and path mapping to the editor, optionally linked
 * to the profiled file on disk.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

class ProfilerSessionVirtualFileImpl(val profileStats: ProfileStats, val localPathFunction: (String) -> String, private val filepath: String?): LightVirtualFile() {

  /**
   * Looked up under a write action because the lookup refreshes the file system; null when
   * filepath is null or nothing is found.
   */
  val file: VirtualFile? = filepath?.let {
    WriteAction.compute<VirtualFile?, RuntimeException> {
      LocalFileSystem.getInstance().refreshAndFindFileByPath(it)
    }
  }

  init {
    fileType = ProfilerSessionFileType
    isWritable = true
    originalFile = file
  }

  override fun getName(): String {
    return file?.name ?: "Profile stats"
  }

  override fun getPath(): String {
      return filepath ?: super.getPath()
  }
}
