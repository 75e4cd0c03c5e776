// Stand-in for the IDE host's UrlPathReferenceInjector (microservices plug-in): URL segment references in a host
// element. The URL reference engine is the microservices plug-in's; the stand-in builds none.
package com.intellij.microservices.url.references

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.util.PartiallyKnownString

class UrlPathReferenceInjector<S> private constructor(private val toPks: (S) -> PartiallyKnownString?) {
  /**
   * Ignores the provider, which the platform's injector uses.
   */
  fun withDefaultRootContextProviderFactory(provider: (S) -> UrlPathContext): UrlPathReferenceInjector<S> = this

  fun buildAbsoluteOrRelativeReferences(uElement: S, host: PsiElement): Array<PsiReference> = PsiReference.EMPTY_ARRAY

  companion object {
    @JvmStatic
    fun <S> forPartialStringFrom(parser: UrlPksParser, toPks: (S) -> PartiallyKnownString?): UrlPathReferenceInjector<S> =
      UrlPathReferenceInjector(toPks)
  }
}
