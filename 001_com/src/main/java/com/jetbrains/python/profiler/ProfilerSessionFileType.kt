/*
 * Gives profiler session files a fake file type, recognised by class rather than by extension,
 * with a localized description and a heap-snapshot icon.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.fileTypes.ex.FakeFileType
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.NonNls
import javax.swing.Icon

object ProfilerSessionFileType : FakeFileType() {
  @NonNls
  override fun getName(): String = "Profiler Session"

  override fun getDescription(): String = PythonProfilerBundle.message("profiler.session.file.type.description")

  /**
   * Matches only ProfilerSessionVirtualFileImpl instances.
   */
  override fun isMyFileType(file: VirtualFile): Boolean {
    return file is ProfilerSessionVirtualFileImpl
  }

  override fun getIcon(): Icon {
    return PythonProfilerIcons.OpenPYHeapSnapshot
  }
}
