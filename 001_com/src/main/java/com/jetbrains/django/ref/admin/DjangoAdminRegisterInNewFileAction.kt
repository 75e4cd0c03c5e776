/*
 * Registers a Django model in a newly created admin file. Shared base logic does the writing, with
 * code style applied to the admin file; this variant only supplies the target file and the label.
 */
package com.jetbrains.django.ref.admin

import com.intellij.modcommand.ModPsiUpdater
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.jetbrains.django.model.modelApi.DjangoModelClass
import com.jetbrains.django.ui.DjangoBundle

internal class DjangoAdminRegisterInNewFileAction(
  private val directory: PsiDirectory,
  private val newAdminFileName: String,
  initFile: PsiFile?,
  djangoModelClass: DjangoModelClass,
) : DjangoAdminRegisterActionBase(initFile, djangoModelClass, shouldApplyCodeStyleToAdminFile = true) {

  override fun getFamilyName(): String {
    return DjangoBundle.message("django.register.model.new.admin.file.variant", newAdminFileName)
  }

  /**
   * Creates the file named newAdminFileName in a writable copy of the target directory.
   */
  override fun getWritableAdminFile(psiUpdater: ModPsiUpdater): PsiFile {
    return psiUpdater.getWritable(directory).createFile(newAdminFileName)
  }
}
