// Stand-in for the IDE host's DefaultFrameworkUrlPathSpecification (microservices plug-in).
package com.intellij.microservices.url.references

import com.intellij.microservices.url.UrlConstants
import com.intellij.psi.PsiElement

object DefaultFrameworkUrlPathSpecification {
  @JvmStatic
  fun getUrlPathContext(declaration: PsiElement): UrlPathContext = UrlPathContext.supportingSchemes(UrlConstants.HTTP_SCHEMES)
}
