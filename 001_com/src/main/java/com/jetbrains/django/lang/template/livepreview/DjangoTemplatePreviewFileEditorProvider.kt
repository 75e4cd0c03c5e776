/*
 * Offers the split template editor only for files that have a Django template view provider and
 * lie under a template folder of a module with a Django facet. It works during indexing
 * (DumbAware). With HIDE_OTHER_EDITORS it replaces the default editors for such files.
 */
package com.jetbrains.django.lang.template.livepreview

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider
import com.jetbrains.python.templateLanguages.TemplatesService

class DjangoTemplatePreviewFileEditorProvider : FileEditorProvider, DumbAware {
  override fun accept(project: Project, file: VirtualFile): Boolean {
    val psiFile = VirtualFileUtil.findPsiFile(file, project)

    // A file with no PSI file also fails this check.
    if (psiFile?.viewProvider !is DjangoTemplateFileViewProvider) {
      return false
    }

    val module = ModuleUtilCore.findModuleForFile(file, project)

    if (DjangoFacet.isPresent(module)) {
      // Only the module's configured template folders count, so a Django template outside them
      // keeps the ordinary editor.
      val templateFolders = module?.let { TemplatesService.getInstance(it).templateFolders.toSet() }
      return VfsUtilCore.isUnder(file, templateFolders)
    }

    return false
  }

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    return DjangoTemplateEditorWithPreview(project, file, DjangoTemplatePreviewFileEditor(project, file))
  }

  override fun getEditorTypeId(): String {
    return "DjangoTemplatePreviewFileEditor"
  }

  override fun getPolicy(): FileEditorPolicy {
    return FileEditorPolicy.HIDE_OTHER_EDITORS
  }
}
