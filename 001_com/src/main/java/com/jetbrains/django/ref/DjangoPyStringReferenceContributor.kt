/*
 * Registers twelve reference providers on Python string literals, all under the same pattern. Each
 * provider decides for itself whether a given literal gets references, and the registrar collects
 * what they return. Adding a provider means another call with the same pattern.
 */
package com.jetbrains.django.ref

import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.jetbrains.django.codeInsight.djangoForms.DjangoFormsReferenceProvider
import com.jetbrains.django.model.applications.DjangoAppNameRefProvider
import com.jetbrains.django.model.fieldsAsArguments.DjangoFieldNamesReferenceProvider
import com.jetbrains.django.model.modelApi.templates.DjangoTemplateReferenceInjector
import com.jetbrains.django.packages.restFramework.ref.DrfSerializerFieldReferenceProvider
import com.jetbrains.django.packages.restFramework.ref.DrfSettingsReferenceProvider
import com.jetbrains.django.packages.restFramework.ref.DrfViewMethodReferenceProvider
import com.jetbrains.python.psi.PyStringLiteralExpression

class DjangoPyStringReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // The pattern matches on the element class alone, so any narrowing by surrounding context is
    // left to each provider.
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      ViewMethodReferenceProvider())
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DjangoTemplateReferenceProvider())
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DjangoSettingsPyReferenceProvider())
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DjangoAppNameRefProvider())
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DjangoRelationsReferenceProvider())
    // This provider and the next two are shared INSTANCE objects, unlike the providers above,
    // which are created fresh here.
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DjangoFieldNamesReferenceProvider.INSTANCE)
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DjangoFormsReferenceProvider.INSTANCE)
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DjangoTemplateReferenceInjector.INSTANCE)
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DrfViewMethodReferenceProvider())
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DrfSerializerFieldReferenceProvider())
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DrfSettingsReferenceProvider())
    // DjangoUrlViewProvider is passed without a constructor call, so a single object serves this
    // registration.
    registrar.registerReferenceProvider(
      psiElement(PyStringLiteralExpression::class.java),
      DjangoUrlViewProvider)
  }
}
