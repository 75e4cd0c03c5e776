/*
 * The PSI root of a parsed URL path, reporting the URL path file type. It can collect every
 * argument definition in its tree. Its references come from the registered reference contributors.
 */
package com.jetbrains.django.urlPathLanguage

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.psi.ContributedReferenceHost
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceService
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.django.urlPathLanguage.psi.DjangoUrlPathArgDefinition

class DjangoUrlPathFile(fileViewProvider: FileViewProvider) : PsiFileBase(fileViewProvider, DjangoUrlPathLanguage), ContributedReferenceHost{
    override fun getFileType(): DjangoUrlFileType {
        return DjangoUrlFileType
    }

    fun getArgumentDefinitions(): Iterable<DjangoUrlPathArgDefinition> {
        // findChildrenOfType searches all descendants, not only direct children, so nested
        // definitions are included.
        return PsiTreeUtil.findChildrenOfType(this, DjangoUrlPathArgDefinition::class.java)
    }

    override fun getReferences(): Array<PsiReference> {
        return PsiReferenceService.getService().getContributedReferences(this)
    }
}
