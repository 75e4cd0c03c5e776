package com.jetbrains.django.ref.admin

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModPsiUpdater
import com.intellij.modcommand.PsiBasedModCommandAction
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.jetbrains.django.model.modelApi.DjangoModelClass
import com.jetbrains.python.codeInsight.imports.AddImportHelper
import com.jetbrains.python.psi.PyClass

/**
 * Intention action to register Django Admin model in specific file. This file should contains admin models.
 *
 * @param initFile file that gets an import of the new admin model class, may be null.
 * @param shouldApplyCodeStyleToAdminFile true if action should apply code style (reformat) to updated file with admin model class.
 */
abstract class DjangoAdminRegisterActionBase(
  private val initFile: PsiFile?,
  private val djangoModelClass: DjangoModelClass,
  private val shouldApplyCodeStyleToAdminFile: Boolean
) : PsiBasedModCommandAction<PsiElement>(PsiElement::class.java) {

  abstract fun getWritableAdminFile(psiUpdater: ModPsiUpdater): PsiFile

  override fun perform(context: ActionContext, element: PsiElement): ModCommand {
    // The class is built outside the update lambda from the original model, then copied into the
    // writable admin file.
    val adminModelPyClass: PyClass = DjangoAdminModelUtil.generateAdminModelPsiForModel(djangoModelClass)
    return ModCommand.psiUpdate(context) { psiUpdater ->
      val adminFile: PsiFile = getWritableAdminFile(psiUpdater)
      // The inserted copy, not the generated template, is used afterwards because only it lives in
      // the target file.
      val insertedAdminModel = adminFile.add(adminModelPyClass) as PyClass
      DjangoAdminModelUtil.updateImportsForAdminModel(adminFile, djangoModelClass, insertedAdminModel)
      if (shouldApplyCodeStyleToAdminFile) {
        // Reformatting runs before rename so the rename template sees the final layout.
        CodeStyleManager.getInstance(adminFile.manager).reformat(adminFile)
      }

      // Starts an in-place rename of the new class with no suggested names.
      psiUpdater.rename(insertedAdminModel, emptyList())
      //Add import statement for new admin model class in the init file
      val writableInitFile: PsiFile? = psiUpdater.getWritable(initFile)
      if (writableInitFile != null) {
        // A relative import from the admin file's module, e.g. ".admin" for admin.py; the class
        // name comes from the generated template, which matches the inserted copy.
        AddImportHelper.addOrUpdateFromImportStatement(writableInitFile, "." + StringUtil.trimExtensions(adminFile.name),
                                                       adminModelPyClass.name ?: "", null, null, null)
      }
    }
  }
}
