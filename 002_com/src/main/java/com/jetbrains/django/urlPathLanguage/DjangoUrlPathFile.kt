/*
 * PSI root file of the DjangoUrlPath language; argumentDefinitions walks the whole tree on every
 * access and collects each DjangoUrlPathArgDefinition descendant, nested ones included.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.FileViewProvider
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgDefinition

class DjangoUrlPathFile(fileViewProvider: FileViewProvider) : PsiFileBase(fileViewProvider, DjangoUrlPathLanguage) {

  override fun getFileType(): DjangoUrlFileType = DjangoUrlFileType

  val argumentDefinitions: Iterable<DjangoUrlPathArgDefinition>
    get() = PsiTreeUtil.findChildrenOfType(this, DjangoUrlPathArgDefinition::class.java)
}
