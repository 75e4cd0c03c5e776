/*
 * Supplies the PSI view provider for profiler session files.
 */
package com.jetbrains.python.profiler

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.SingleRootFileViewProvider

class ProfilerSessionFileViewProviderFactory : FileViewProviderFactory {
  override fun createFileViewProvider(file: VirtualFile, language: Language?, manager: PsiManager, eventSystemEnabled: Boolean): FileViewProvider {
    // Always a single-root provider with events on; the requested language and event flag are not
    // used.
    return SingleRootFileViewProvider(manager, file, true)
  }
}
