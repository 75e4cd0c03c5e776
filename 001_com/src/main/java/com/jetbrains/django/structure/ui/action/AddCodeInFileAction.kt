/*
 * Inserts generated Python code into a file and then starts an in-place rename of the inserted
 * element. actionPerformed gets the target file from the subclass and asks the CodeSupplier for
 * code that matches the file's Python language level. It appends that code and lets the supplier
 * adjust imports, all inside one write command. If the result has a name identifier, the file is
 * opened and renaming begins at that name. The nested subclasses differ only in where the file
 * comes from, an existing file or a new file in a directory, and in their menu text.
 */
package com.jetbrains.django.structure.ui.action

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.refactoring.rename.RenamePsiElementProcessor
import com.intellij.refactoring.rename.inplace.MemberInplaceRenamer
import com.jetbrains.django.ui.DjangoBundle
import com.jetbrains.python.psi.LanguageLevel

import icons.PythonIcons

abstract class AddCodeInFileAction(private val codeSupplier: CodeSupplier) : AnAction() {

  /**
   * This is called inside the write command, so implementations may create or change files.
   */
  abstract fun getFileToAddCode(): PsiFile

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val element = WriteCommandAction.writeCommandAction(project).compute<PsiElement?, RuntimeException> {
      val psiFile = getFileToAddCode()
      val languageLevel = LanguageLevel.forElement(psiFile)
      val codeToAdd = codeSupplier.generateCode(languageLevel)
      // add returns the element as it sits in the file, which need not be codeToAdd itself.
      // Imports are therefore fixed on that returned element.
      psiFile.add(codeToAdd).also {
        codeSupplier.updateImports(it)
      }
    }
    (element as? PsiNameIdentifierOwner)?.also {
      startRenameElementAction(it)
    }
  }

  protected fun startRenameElementAction(psiNameIdentifierOwner: PsiNameIdentifierOwner) {
    val project = psiNameIdentifierOwner.project

    // If no text editor can be opened for the file, nothing is renamed.
    val editor = FileEditorManager.getInstance(project)
                   .openTextEditor(OpenFileDescriptor(project, psiNameIdentifierOwner.containingFile.virtualFile), true)
                 ?: return

    val processor = RenamePsiElementProcessor.forElement(psiNameIdentifierOwner)
    if (!processor.isInplaceRenameSupported) return
    // The caret is moved to the name first, so the renamer edits that identifier. An element
    // without a name identifier ends the method here.
    editor.caretModel.moveToOffset(psiNameIdentifierOwner.nameIdentifier?.textOffset ?: return)
    val renamer = MemberInplaceRenamer(psiNameIdentifierOwner, psiNameIdentifierOwner, editor)
    renamer.performInplaceRename()

  }

  class UpdateFileWithCodeAction(private val fileToUpdate: PsiFile, codeSupplier: CodeSupplier) : AddCodeInFileAction(codeSupplier) {
    override fun getFileToAddCode() = fileToUpdate

    override fun update(e: AnActionEvent) {
      super.update(e)
      e.presentation.run {
        text = fileToUpdate.name
        icon = PythonIcons.Python.Python
      }
    }
  }

  class CreateFileAndAddCodeAction(private val fileName: String,
                                   private val directory: PsiDirectory,
                                   codeSupplier: CodeSupplier) : AddCodeInFileAction(codeSupplier) {
    /**
     * The file is created when the action runs, inside the write command, and not when the menu is
     * built.
     */
    override fun getFileToAddCode() = directory.createFile(fileName)


    override fun update(e: AnActionEvent) {
      super.update(e)
      e.presentation.run {
        text = DjangoBundle.message("action.django.structure.create.file", fileName)
        icon = PythonIcons.Python.Python
      }
    }
  }
}
