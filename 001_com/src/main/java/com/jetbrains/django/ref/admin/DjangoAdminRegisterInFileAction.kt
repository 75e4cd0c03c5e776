/*
 * Registers a model's admin class in one given existing file. The file's name serves as the family
 * name, and the presentation gets a Python icon. The base action writes into a writable copy of
 * that file and does not reformat it.
 */
package com.jetbrains.django.ref.admin

import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModPsiUpdater
import com.intellij.modcommand.Presentation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.django.model.modelApi.DjangoModelClass
import icons.PythonIcons

class DjangoAdminRegisterInFileAction(private val adminFile: PsiFile, initFile: PsiFile?, djangoModelClass: DjangoModelClass) : DjangoAdminRegisterActionBase(initFile, djangoModelClass, false) {

  override fun getFamilyName(): String = adminFile.name

  override fun getPresentation(context: ActionContext, element: PsiElement): Presentation? {
    return super.getPresentation(context, element)?.withIcon(PythonIcons.Python.Python)
  }

  override fun getWritableAdminFile(psiUpdater: ModPsiUpdater): PsiFile = psiUpdater.getWritable(adminFile)
}
