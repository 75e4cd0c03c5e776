/*
 * Binds profiler session files to ProfilerSessionEditor: accept picks only
 * ProfilerSessionVirtualFileImpl instances, and the hide-default policy stops the platform from
 * also opening its own editor for them.
 */
package com.jetbrains.python.profiler

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ProfilerSessionEditorProvider : FileEditorProvider, DumbAware {
  override fun accept(project: Project, file: VirtualFile): Boolean {
    return file is ProfilerSessionVirtualFileImpl
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    // The cast depends on accept having returned true for this file.
    return ProfilerSessionEditor(project, file as ProfilerSessionVirtualFileImpl)
  }

  override fun getEditorTypeId(): String = "profiler-session-editor"

  override fun getPolicy(): FileEditorPolicy {
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR
  }
}
