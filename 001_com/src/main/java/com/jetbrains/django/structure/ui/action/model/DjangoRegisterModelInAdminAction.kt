package com.jetbrains.django.structure.ui.action.model

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.django.model.applications.DjangoUnnamedApplicationModel
import com.jetbrains.django.model.modelApi.DjangoModelClass
import com.jetbrains.django.ref.admin.DjangoAdminModelUtil
import com.jetbrains.django.structure.data.components.DjangoModelComponent
import com.jetbrains.django.structure.ui.action.AddCodeInFileAction
import com.jetbrains.django.structure.ui.action.CodeSupplier
import com.jetbrains.django.structure.ui.action.DjangoStructureAbstractAction
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.codeInsight.imports.AddImportHelper
import com.jetbrains.python.psi.LanguageLevel

/**
 * Action can be called on model component in Django Structure tree.
 * It opens admin model if exists, otherwise adds new admin class for the model
 */
class DjangoRegisterModelInAdminAction : DjangoStructureAbstractAction(), DumbAware {

  /**
   * Only model components proceed. An existing admin class is opened instead of generating a
   * second one.
   */
  override fun actionPerformed(e: AnActionEvent) {
    val component = getSelectedComponentNode(e)
      ?.value as? DjangoModelComponent
      ?: return

    val djangoAppModel = component.applicationModel
    val djangoModelClass = component.djangoModelClass

    // try to find existing admin class for the model in application
    val djangoModelAdmin = DjangoAdminModelUtil.findModelAdminInModule(djangoModelClass, djangoAppModel as DjangoUnnamedApplicationModel)
    if (djangoModelAdmin != null) {
      // navigate to admin class
      val project = djangoModelAdmin.adminClass.project
      val editor = FileEditorManager.getInstance(project).openTextEditor(
        OpenFileDescriptor(project, djangoModelAdmin.adminClass.containingFile.virtualFile),
        true
      ) ?: return
      // Places the caret at the start of the admin class. If no text editor opens, the action
      // stops without moving anything.
      editor.caretModel.moveToOffset(djangoModelAdmin.adminClass.startOffset)
      return
    }

    // model registration requires admin module
    // - if admin module is file - just append class to it
    // - if admin module is package - suggest other python files in the package or a new file in it
    // - if there is no admin module - create new admin.py file in application root folder
    val djangoAppAdminModule = djangoAppModel.admin
    var actions: List<AddCodeInFileAction>
    if (djangoAppAdminModule == null) {
      val applicationRootFolder = djangoAppModel.applicationRootFolder
      actions = listOf(
        AddCodeInFileAction.CreateFileAndAddCodeAction(
          "admin.py",
          applicationRootFolder,
          DjangoAdminModelCodeSupplier(djangoModelClass, null)
        )
      )
    }
    else if ("__init__.py" == djangoAppAdminModule.name) {
      // When the admin __init__.py has no parent directory, no variants can be offered, so the
      // action ends silently.
      val parentDirectory = djangoAppAdminModule.parent as? PsiDirectory ?: return
      // try to get admin submodule - __init__ can be from any admin submodule in index - try to guess which one we use
      val availablePythonFiles = parentDirectory.files
        .filter { it.language is PythonLanguage }
        .filter { it.name != "__init__.py" } // remove init files

      // Only this supplier receives the __init__ file. It re-exports the new class from the
      // package so code importing the package still sees it.
      val adminModelCodeSupplier = DjangoAdminModelCodeSupplier(djangoModelClass, djangoAppAdminModule)
      actions = availablePythonFiles.map { AddCodeInFileAction.UpdateFileWithCodeAction(it, adminModelCodeSupplier) }

      actions = actions.plusIfNotNull {
        // append together with other actions variant to create new file in admin folder, named after the model
        val newAdminFileName = DjangoAdminModelUtil.generateDjangoModelClassNameToAdminFileName(djangoModelClass)
        // The new-file variant is skipped when no name can be derived, or when a file with that
        // name already exists. The existing file is then offered through the update variants
        // above.
        if (newAdminFileName != null && availablePythonFiles.none { it.name == newAdminFileName }) {
          AddCodeInFileAction.CreateFileAndAddCodeAction(newAdminFileName, parentDirectory, adminModelCodeSupplier)
        } else null
      }
    }
    else {
      actions = listOf(
        AddCodeInFileAction.UpdateFileWithCodeAction(
          djangoAppAdminModule,
          DjangoAdminModelCodeSupplier(djangoModelClass, null)
        )
      )
    }

    performActionOrShowPopup(
      e,
      DjangoBundle.message("django.popup.register.in.variant.title"),
      actions
    )
  }

  /**
   * Evaluates block once and appends its result. A null result returns the receiver unchanged, so
   * no null element is added.
   */
  private fun <T> List<T>.plusIfNotNull(block: () -> T?): List<T> {
    return this + (block() ?: return this)
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isVisible =
      getSelectedComponentNode(e)?.value as? DjangoModelComponent != null
  }

  private class DjangoAdminModelCodeSupplier(
    private val djangoModelClass: DjangoModelClass,
    private val initFile: PsiFile?,
  ) : CodeSupplier {
    override fun generateCode(languageLevel: LanguageLevel): PsiElement {
      return DjangoAdminModelUtil.generateAdminModelPsiForModel(djangoModelClass)
    }

    override fun updateImports(psiElement: PsiElement) {
      // updated imports should add all imports needed by DjangoAdminModelUtil.generateAdminModelPsiForModel
      DjangoAdminModelUtil.updateImportsForAdminModel(psiElement.containingFile, djangoModelClass, psiElement)

      // if we can update init module and psi element implements PsiNameIdentifierOwner to get class name
      if (initFile != null && psiElement is PsiNameIdentifierOwner) {
        // Adds a relative import into __init__.py. For a class placed in "book_admin.py" this
        // writes "from .book_admin import <ClassName>". An unnamed element falls back to an empty
        // name.
        AddImportHelper.addOrUpdateFromImportStatement(
          initFile,
          ".${StringUtil.trimExtensions(psiElement.containingFile.name)}",
          psiElement.name ?: "",
          null, null, null
        )
      }
    }
  }
}
