/*
 * Supplies PSI references for a Django URL path file by feeding the file's text, as a partially
 * known string, through an injector built from the endpoint specification's path parser, then
 * appending path-variable references for primary keys. The injector is built once per provider and
 * reused by every call, so each file gets both URL path references and path-variable references.
 */
package com.jetbrains.python.endpoints

import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.parameters.PathVariableDeclarationUtils
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPathReferenceInjector
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.util.ProcessingContext
import com.jetbrains.django.urlPathLanguage.DjangoUrlPathFile

class DjangoUrlReferenceProvider(private val urlSpec: PyUrlEndpointSpecification) : PsiReferenceProvider() {

  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<out PsiReference> {
    // Any element other than a DjangoUrlPathFile makes this cast throw ClassCastException.
    val urlPathFile = element as DjangoUrlPathFile
    // The file is passed as both the reference host and the source of the path string.
    val references = injector.buildAbsoluteOrRelativeReferences(urlPathFile, urlPathFile)


    // Uses the same parser as the injector, so both sets of references read placeholders the same
    // way.
    val extraReferences = PathVariableDeclarationUtils.createPathVariableReferencesForPks(element, urlPathFile.asPartiallyKnownString(), urlSpec.pathSpecification.parser, PyPathVariablesUsagesProvider())

    return references + extraReferences
  }

  /**
   * The root context accepts HTTP schemes and sets the declaration flag, so these paths act as
   * endpoint declarations rather than usages.
   */
  val injector: UrlPathReferenceInjector<DjangoUrlPathFile> =
    UrlPathReferenceInjector.forPartialStringFrom<DjangoUrlPathFile>(urlSpec.pathSpecification.parser) { file -> file.asPartiallyKnownString() }
      .withDefaultRootContextProviderFactory { UrlPathContext.supportingSchemes(UrlConstants.HTTP_SCHEMES).withDeclarationFlag(true) }
}

/**
 * The manipulator's value range limits the string to the path's value within the file text.
 */
private fun DjangoUrlPathFile.asPartiallyKnownString(): PartiallyKnownString =
  PartiallyKnownString(text, this, ElementManipulators.getValueTextRange(this))
