/*
 * Attaches Django URL references to both kinds of injected URL file, the path() language and the
 * Django regexp language. Both providers share one endpoint specification, so they resolve against
 * the same mappings shown in the endpoints view.
 */
package com.jetbrains.django.endpoints

import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.django.urlPathLanguage.DjangoUrlPathFile
import com.jetbrains.python.codeInsight.regexp.DjangoRegexpFile
import com.jetbrains.python.endpoints.DjangoRegexpUrlReferenceProvider
import com.jetbrains.python.endpoints.DjangoUrlReferenceProvider

class DjangoUrlReferenceContributor : PsiReferenceContributor() {

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(DjangoUrlPathFile::class.java), DjangoUrlReferenceProvider(DjangoEndpointSpecification))
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(DjangoRegexpFile::class.java), DjangoRegexpUrlReferenceProvider(DjangoEndpointSpecification))
  }
}
